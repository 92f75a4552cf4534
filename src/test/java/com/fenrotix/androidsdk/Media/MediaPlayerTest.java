package com.fenrotix.androidsdk.Media;

import static org.junit.Assert.assertTrue;

import com.fenrotix.androidsdk.Codec.AACCodec;
import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

	/** Incoming talk audio: AAC frames from the network end up as PCM in the AudioTrack. */
	@Test
	public void receivedFramesArePlayedAsPcm() throws Exception {
		AtomicInteger pcmBytes = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> pcmBytes.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(l);
		AACCodec.AACEncodec enc = new AACCodec.AACEncodec(new AudioEncodeCfg());
		MediaPlayer mp = new MediaPlayer(null, true);
		mp.Start();
		short[] pcm = new short[1024];
		int frames = 0;
		for (int i = 0; i < 20; i++) {
			for (int k = 0; k < pcm.length; k++)
				pcm[k] = (short) (6000 * Math.sin(2 * Math.PI * 440 * (i * 1024 + k) / 44100));
			byte[] aac = enc.Encode(pcm);
			if (aac.length > 0)
				mp.Received(new MediaFrame(1, frames++ == 0 ? 1 : 0, aac));
		}
		// the last frame may wait for the next one (MediaPlayer's wake-up), so one frame less
		for (int i = 0; i < 100 && pcmBytes.get() < (frames - 1) * 2048; i++)
			Thread.sleep(20);
		mp.Stop();
		ShadowAudioTrack.removeAudioDataListener(l);
		assertTrue(frames > 10 && pcmBytes.get() >= (frames - 1) * 2048);
	}
}
