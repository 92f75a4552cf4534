package com.gardafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.activity.CoreActivity;
import com.gardafen.intercom.R;
import com.gardafen.stub.VoiceServer;
import com.gardafen.view.DesktopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Issue 6: the main screen's talk jobs against the voice servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalkServiceTest {
	private static final int ME = 101001; // TalkService: "1" + the user id padded to 5 digits
	private VoiceServer voice;
	private ActivityController<CoreActivity> ctl;
	private DesktopView desktop;

	@Before
	public void start() throws Exception {
		voice = VoiceServer.start(0, 0);
		voice.open(6101, 6102);
		System.setProperty("gardafen.server", "127.0.0.1:" + voice.soapPort());
		System.setProperty("robolectric.bindRealServices", "true");
		User u = User.getInstance();
		u.setUserId("1001");
		u.setCallNum("BJ1001");
		Device.getInstance().setTalkService(null);
		ctl = Robolectric.buildActivity(CoreActivity.class).setup();
		desktop = DesktopView.getInstance(ctl.get());
	}

	@After
	public void stop() throws Exception {
		ctl.destroy();
		voice.stop();
		System.clearProperty("gardafen.server");
	}

	/** Job 1 and 2: the sliders pick 6101; the service logs in with the user's id and call number and enters. */
	@Test
	public void slidersEnterThePublicChannel() throws Exception {
		select(6, 1, 0, 1);
		await(() -> desktop.isEnterTalk);
		assertEquals(Collections.singletonMap(ME, "BJ1001"), voice.members(6101));
		assertEquals("6101", text(R.id.dt_talkid));
		assertEquals("VALID", text(R.id.tv_invalid));
	}

	private void select(int... digits) {
		int[] ids = { R.id.dt_main_fre_seek, R.id.dt_sub_band0_seek, R.id.dt_sub_band1_seek, R.id.dt_sub_freq_seek };
		for (int i = 0; i < 4; i++) desktop.onProgressUpdate(digits[i], ids[i]);
		desktop.onProgressConfirmed(digits[3], ids[3]);
	}

	private String text(int id) {
		return ((TextView) ctl.get().findViewById(id)).getText().toString();
	}

	/** Runs the main looper in step with the clock until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			Thread.sleep(100);
		}
		fail("timed out");
	}
}
