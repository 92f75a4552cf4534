package com.gardafen.activity;

import android.content.Intent;
import android.widget.TextView;

import com.gardafen.Device;
import com.gardafen.intercom.R;
import com.gardafen.log.LogcatHelper;
import com.gardafen.service.TalkService;
import com.gardafen.talk.PrivateGroup;
import com.gardafen.view.DesktopView;
import com.gardafen.view.MapView;
import com.gardafen.viewgroup.CoreLayoutContainer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The main screen in a process of its own: each test starts with the app's singletons dropped and ends its screen. */
public abstract class CoreTestBase extends ApiTestBase {

	protected ActivityController<CoreActivity> controller;
	protected CoreActivity core;
	protected DesktopView desktop;

	@Before
	public void freshProcess() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		dropSingletons();
	}

	/** Drops the app's singletons, as a new process would; the main screen binds its own TalkService. */
	private static void dropSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {Device.class, DesktopView.class, MapView.class, CoreLayoutContainer.class,
				PrivateGroup.class, LogcatHelper.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Starts the main screen with the intent (or none). */
	protected CoreActivity startCore(Intent intent) {
		controller = Robolectric.buildActivity(CoreActivity.class, intent).setup();
		core = controller.get();
		desktop = DesktopView.getInstance(core);
		return core;
	}

	/** Logs in and starts the main screen with the login's intent. */
	protected CoreActivity loginAndStartCore(String name, String password) throws Exception {
		return startCore(clickAndAwaitStart(loginScreen(name, password), R.id.login_button));
	}

	/**
	 * Ends this test's process: the main screen (unless it finished itself; its exit ends the process), its timers,
	 * log capture, switch timers and talk threads.
	 */
	@After
	public void endProcess() throws Exception {
		if (core != null) {
			if (!core.isFinishing()) {
				controller.pause().stop().destroy();
			}
			PrivateGroup.getInstance(null).stopUpdateList();
			PrivateGroup.getInstance(null).stopCheckAddRequest();
			LogcatHelper.getInstance(core).stop();
			await(() -> !running("3s后.*|进入PUB|离开.*|PTE2PUB"));
			TalkService talk = Device.getInstance().getTalkService();
			if (talk != null) {
				talk.leaveRepeat();
			}
		}
		dropSingletons();
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Whether one of the app's threads with a name matching the pattern is alive. */
	protected static boolean running(String names) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches(names));
	}

	protected String text(int id) {
		return ((TextView) core.findViewById(id)).getText().toString();
	}
}
