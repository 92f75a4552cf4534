package com.gardafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.stub.VoiceServer;
import com.gardafen.view.DesktopView;
import com.gardafen.viewgroup.CoreLayoutContainer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {
	private static VoiceServer voice;
	private CoreActivity core;
	private DesktopView desktop;

	@BeforeClass
	public static void servers() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		voice = VoiceServer.start(0, 0);
		voice.open(6101);
		System.setProperty("gardafen.server", "127.0.0.1:" + voice.soapPort());
	}

	@Before
	public void start() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		User u = User.getInstance();
		u.setUserId("1001");
		u.setCallNum("BJ1001");
		u.setName("driver");
		u.setPassword("pw");
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("isBeta", false).commit();
		core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		desktop = DesktopView.getInstance(core);
	}

	private void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void mainScreenShowsDesktopAndBindsTalkService() throws Exception {
		assertTrue(core.findViewById(android.R.id.content) != null);
		assertEquals(View.VISIBLE, desktop.getVisibility());
		assertNotNull(Device.getInstance().getTalkService());
		idle(8000);
		System.out.println("entered " + Device.getInstance().getTalkService().isEntered() + " cur " + desktop.getCurTime());
	}
}
