package com.gardafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.fenrotix.androidsdk.Codec.AACCodec;
import com.fenrotix.androidsdk.Codec.Cfg.AudioEncodeCfg;
import com.fenrotix.androidsdk.Media.MediaFrame;
import com.fenrotix.androidsdk.Net.Protocol.SignalNameKey;
import com.gardafen.BGMPlayer;
import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.activity.CoreTestBase;
import com.gardafen.intercom.R;
import com.gardafen.stub.TalkPeer;
import com.gardafen.stub.VoiceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 6: the main screen's talk jobs against the voice servers' stand-in (a guest user, call number BJ1001). */
@RunWith(RobolectricTestRunner.class)
public class TalkServiceTest extends CoreTestBase {
	private static final int ME = 101001; // TalkService's id: "1" + the user id padded to 5 digits
	private static final int OTHER = 100002;
	private VoiceServer voice;
	{
		awaitSeconds = 30;
		clock = true;
	}

	@Before
	public void start() throws Exception {
		voice = server.voice();
		voice.open(6101, 6102);
		User.getInstance().setUserId("1001");
		User.getInstance().setCallNum("BJ1001");
		// the push-to-talk beep: a short sound, so that its completion starts the speaking
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		startCore(null);
	}

	/** Jobs 1-2: the sliders pick 6101, the service logs in with the user's id and call number and enters;
	 * moving on to 6102 leaves it, and a guest may not use 6102. */
	@Test
	public void slidersEnterThePublicChannelAndLeaveIt() throws Exception {
		enter6101();
		assertEquals(Collections.singletonMap(ME, "BJ1001"), voice.members(6101));
		assertEquals("6101", text(R.id.dt_talkid));
		assertEquals("VALID", text(R.id.tv_invalid));
		select(6, 1, 0, 2);
		await(() -> voice.members(6101).isEmpty() && !desktop.isEnterTalk);
		key(KeyEvent.ACTION_DOWN);
		assertEquals("您无该频率使用权限", text(R.id.tv_usercount2));
		assertTrue(voice.members(6102).isEmpty());
	}

	/** Job 3: holding Volume Up takes the floor and sends the microphone's audio; releasing frees it. */
	@Test
	public void volumeKeySpeaksToTheChannel() throws Exception {
		enter6101();
		try (TalkPeer peer = new TalkPeer(voice.talkPort(), OTHER)) {
			assertTrue(peer.talk(SignalNameKey.TalkEnter, 6101));
			key(KeyEvent.ACTION_DOWN);
			await(() -> !peer.media.isEmpty());
			assertEquals("\"" + ME + "\"", peer.awaitMessage(SignalNameKey.TalkSpeckAllow).Params.get("__jsonModel"));
			await(() -> "BJ1001".equals(text(R.id.dt_callnum)));
			key(KeyEvent.ACTION_UP);
			peer.awaitMessage(SignalNameKey.TalkSpeckRelease);
		}
	}

	/** Job 3 outside a channel: the volume key plays the "not entered" sound and takes no floor. */
	@Test
	public void volumeKeyOutsideAChannelPlaysTheNotEnteredSound() throws Exception {
		SoundPool sound = ReflectionHelpers.getField(BGMPlayer.getInstance(), "notEnteredIntercom");
		shadowOf(sound).notifyResourceLoaded(R.raw.voice_notenter_intercom, true);
		key(KeyEvent.ACTION_DOWN);
		await(() -> shadowOf(sound).wasResourcePlayed(R.raw.voice_notenter_intercom));
		assertTrue(voice.members(6101).isEmpty());
	}

	/** Job 3 outside a channel, asked directly: the panel is refused once and no floor is asked for. */
	@Test
	public void speakingOutsideAChannelIsRefusedWithoutAskingForTheFloor() throws Exception {
		enter6101();
		select(6, 1, 0, 2);
		await(() -> voice.members(6101).isEmpty() && !desktop.isEnterTalk);
		List<Integer> panel = new ArrayList<>();
		Device.getInstance().getTalkService().startSpeaking(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				panel.add(msg.what);
			}
		});
		await(() -> !running("开始录音"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(17), panel);
	}

	/** The push-to-talk beep asked for again before its player is prepared: the earlier player is released. */
	@Test
	public void beepAskedAgainReleasesTheEarlierPlayer() {
		// not prepared yet, as on a new start
		ReflectionHelpers.setField(BGMPlayer.getInstance(), "intercomPlayerPrepared", false);
		BGMPlayer.getInstance().playIntercom(null);
		MediaPlayer first = ReflectionHelpers.getField(BGMPlayer.getInstance(), "intercomPlayer");
		BGMPlayer.getInstance().playIntercom(null);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	/** Job 4: another member speaks; the app shows the speaker and plays the audio it relays. */
	@Test
	public void anotherMemberIsShownAndHeard() throws Exception {
		AtomicInteger pcm = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener played = (t, data, f) -> pcm.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(played);
		enter6101();
		try (TalkPeer peer = new TalkPeer(voice.talkPort(), OTHER)) {
			assertTrue(peer.talk(SignalNameKey.TalkEnter, 6101));
			assertTrue(peer.talk(SignalNameKey.TalkSpeckAllow, 6101));
			await(() -> String.valueOf(OTHER).equals(text(R.id.dt_callnum)));
			AACCodec.AACEncodec enc = new AACCodec.AACEncodec(new AudioEncodeCfg());
			short[] tone = new short[1024];
			for (int k = 0; k < tone.length; k++) tone[k] = (short) (6000 * Math.sin(k * 0.06));
			for (int i = 0, sent = 0; i < 20; i++) {
				byte[] aac = enc.Encode(tone);
				if (aac.length > 0) peer.media(6101, new MediaFrame(1, sent++ == 0 ? 1 : 0, aac).GetBytes());
			}
			await(() -> pcm.get() > 8 * 2048);
			peer.message(SignalNameKey.TalkSpeckRelease, 6101);
			await(() -> ShadowLog.getLogsForTag("TalkService").stream().anyMatch(l -> l.msg.endsWith("停止发言")));
			// the speech has ended: the user's own key now gets the floor
			key(KeyEvent.ACTION_DOWN);
			await(() -> !peer.media.isEmpty());
			key(KeyEvent.ACTION_UP);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(played);
		}
	}

	/** Job 5: the same account logs in elsewhere; the service shows its prompt and, on OK, stops the SDK. */
	@Test
	public void loginElsewhereShowsThePrompt() throws Exception {
		enter6101();
		try (TalkPeer elsewhere = new TalkPeer(voice.talkPort(), ME)) {
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您的账号在登录终端登录", shadowOf(box).getMessage().toString());
			box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(() -> "重登录：断开成功".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	private void enter6101() throws Exception {
		select(6, 1, 0, 1);
		await(() -> desktop.isEnterTalk && voice.members(6101).containsKey(ME));
	}

	/** The four digit sliders, as they report a drag. */
	private void select(int... digits) {
		int[] ids = { R.id.dt_main_fre_seek, R.id.dt_sub_band0_seek, R.id.dt_sub_band1_seek, R.id.dt_sub_freq_seek };
		for (int i = 0; i < 4; i++) desktop.onProgressUpdate(digits[i], ids[i]);
		desktop.onProgressConfirmed(digits[3], ids[3]);
	}

	private void key(int action) {
		core.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_UP));
	}
}
