package com.fenrotix.androidsdk.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrotix.androidsdk.Codec.AACCodec;
import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import SolbeMex.Utility.Queue;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

	/** Incoming talk audio: AAC frames from the network end up as PCM in the AudioTrack. */
	@Test
	public void receivedFramesArePlayedAsPcm() throws Exception {
		AtomicInteger pcmBytes = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> pcmBytes.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(l);
		MediaPlayer mp = new MediaPlayer(null, true);
		mp.Start();
		int frames = receiveTone(mp);
		for (int i = 0; i < 100 && pcmBytes.get() < frames * 2048; i++)
			Thread.sleep(20);
		mp.Stop();
		ShadowAudioTrack.removeAudioDataListener(l);
		assertTrue(frames > 10 && pcmBytes.get() >= frames * 2048);
	}

	/** A frame that comes after the play thread found both queues empty, but before it waits, is still played. */
	@Test(timeout = 10000)
	public void aFrameQueuedJustBeforeTheWaitIsPlayed() throws Exception {
		MediaPlayer mp = new MediaPlayer(null, true);
		AtomicBoolean armed = new AtomicBoolean();
		// the frame arrives right after the play thread looked at the video queue
		ReflectionHelpers.setField(mp, "_videoQueue", new Queue<MediaFrame>() {
			@Override
			public int size() {
				if (armed.getAndSet(false))
					mp.Received(new MediaFrame(1, 0, new byte[] {2}));
				return super.size();
			}
		});
		Queue<MediaFrame> audio = ReflectionHelpers.getField(mp, "_audioQueue");
		mp.Start();
		Thread play = ReflectionHelpers.getField(mp, "_playThread");
		while (play.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		armed.set(true);
		mp.Received(new MediaFrame(1, 0, new byte[] {1}));
		for (int i = 0; i < 100 && (armed.get() || !audio.isEmpty()); i++)
			Thread.sleep(20);
		mp.Stop();
		assertTrue(!armed.get() && audio.isEmpty());
	}

	/** Clean drops the frames still waiting in the player's queue, so they are not played afterwards. */
	@Test
	public void cleanDropsTheQueuedFrames() throws Exception {
		AtomicInteger pcmBytes = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> pcmBytes.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(l);
		MediaPlayer mp = new MediaPlayer(null, true);
		receiveTone(mp);
		mp.Clean();
		mp.Start();
		Thread.sleep(300);
		mp.Stop();
		ShadowAudioTrack.removeAudioDataListener(l);
		assertEquals(0, pcmBytes.get());
	}

	/** Hands the player 20 blocks of a 440 Hz tone as AAC frames, the first a key frame; returns how many. */
	private static int receiveTone(MediaPlayer mp) {
		AACCodec.AACEncodec enc = new AACCodec.AACEncodec(new AudioEncodeCfg());
		short[] pcm = new short[1024];
		int frames = 0;
		for (int i = 0; i < 20; i++) {
			for (int k = 0; k < pcm.length; k++)
				pcm[k] = (short) (6000 * Math.sin(2 * Math.PI * 440 * (i * 1024 + k) / 44100));
			byte[] aac = enc.Encode(pcm);
			if (aac.length > 0)
				mp.Received(new MediaFrame(1, frames++ == 0 ? 1 : 0, aac));
		}
		return frames;
	}
}
