/*
 * Drives the main screen after login against the HTTP and voice stubs: desktop, help and mall
 * links, slide lock, volume slider, network indicator, back-key dialog, account switch and log
 * capture. Each test gets fresh singletons from CoreTestBase. It then starts as user 1001, who has
 * public channel 6101 saved and already entered. The instance initializer lengthens await to 15 s
 * and moves the looper clock with the wall clock, so delayed messages such as the clock and speak
 * timers actually fire.
 */
package com.gardafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.service.TalkService;
import com.gardafen.stub.TalkPeer;
import com.gardafen.view.DesktopView;
import com.gardafen.view.MapView;
import com.fenrotix.androidsdk.Net.Protocol.SignalNameKey;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The main screen after login: desktop, menu, lock, volume, network state, back key, log capture. */
@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest extends CoreTestBase {
	{
		// Instance initializers run when the test object is built, so these values are set before
		// any @Before method calls await.
		awaitSeconds = 15;
		clock = true;
	}

	/** A logged-in user whose saved desktop is public channel 6101. */
	@Before
	public void start() throws Exception {
		// The talk service can only enter 6101 once the voice side has opened it.
		server.voice().open(6101);
		User u = User.getInstance();
		u.setUserId("1001");
		u.setCallNum("BJ1001");
		u.setName("driver");
		u.setPassword("pw");
		// Stores a non-beta login so the main screen treats the user as a regular account.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("isBeta", false).commit();
		// The saved loginID matches the user id set above, so the screen restores 6101 as the
		// desktop's public channel.
		RuntimeEnvironment.getApplication().getSharedPreferences("CoreActivity", 0).edit()
				.putString("loginID", "1001").putInt("pubTalkID", 6101).commit();
		startCore(null);
		// Binding and entering happen off the main thread, so the test waits until the service
		// exists and reports itself entered.
		await(() -> Device.getInstance().getTalkService() != null && Device.getInstance().getTalkService().isEntered());
	}

	@Test
	public void mainScreenShowsPublicChannelDesktopWithTalkServiceAndClock() throws Exception {
		assertEquals(View.VISIBLE, desktop.getVisibility());
		assertEquals(View.GONE, MapView.getInstance(core).getVisibility());
		TalkService talk = Device.getInstance().getTalkService();
		assertNotNull(shadowOf(talk).getLastForegroundNotification());
		assertTrue(Device.getInstance().isSystemInit());
		assertEquals(6101, desktop.getPubTalkID());
		// A second talk client (id 100202) enters 6101 and gets permission to speak, which should
		// start the screen's speak timer.
		try (TalkPeer peer = new TalkPeer(server.voice().talkPort(), 100202)) {
			assertTrue(peer.talk(SignalNameKey.TalkEnter, 6101));
			assertTrue(peer.talk(SignalNameKey.TalkSpeckAllow, 6101));
			// The clock label must have left its initial zeros. The speak time must reach 2 s;
			// compareTo works because fixed-width HH:MM:SS strings sort like the times.
			await(() -> !"00:00:00".equals(text(R.id.dt_curtime)) && text(R.id.dt_speaktime).compareTo("00:00:02") >= 0);
		}
	}

	@Test
	public void helpDialogClosesOnItsButtonAndMallOpensInTheBrowser() {
		core.findViewById(R.id.dt_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.btn_help).performClick();
		assertFalse(help.isShowing());
		core.findViewById(R.id.dt_tomall).performClick();
		Intent mall = shadowOf(core).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mall.getAction());
		assertEquals("http://mall.example/", mall.getDataString());
	}

	/**
	 * Builds a one-finger event at half the view's height. The event is recycled because obtain
	 * takes it from a shared pool.
	 */
	private static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags across the view, drawing a frame after each event as the screen would. */
	private static void drag(View v, float from, float to) {
		Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(frame);
		// The finger goes down at from, then moves twice and lifts at to.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			touch(v, action, action == MotionEvent.ACTION_DOWN ? from : to);
			v.draw(frame);
		}
	}

	@Test
	public void slideToLockLocksTheDesktopAndSlidingBackUnlocks() throws Exception {
		View slider = core.findViewById(R.id.slider);
		View menuLock = core.findViewById(R.id.dt_main_menu_lock);
		// Dragging from 5 px to the right edge locks the desktop; the lock menu appears once the
		// locking work has run.
		drag(slider, 5, slider.getWidth());
		await(() -> menuLock.getVisibility() == View.VISIBLE);
		// Dragging back from near the right edge to 0 unlocks it.
		drag(slider, slider.getWidth() - 5, 0);
		await(() -> menuLock.getVisibility() == View.GONE);
	}

	@Test
	public void volumeSliderSetsTheStreamVolume() throws Exception {
		View vol = core.findViewById(R.id.dt_vol_seek);
		AudioManager audio = (AudioManager) desktop.getContext().getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// From the middle to the right end must give the stream's maximum volume, and from the
		// right end to 0 must give zero.
		drag(vol, vol.getWidth() / 2f, vol.getWidth());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		drag(vol, vol.getWidth(), 0);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private void network(boolean connected) {
		ConnectivityManager cm = core.getSystemService(ConnectivityManager.class);
		// No active network info means offline. The connectivity broadcast then makes the screen's
		// receiver read the state again.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		core.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void networkIndicatorFollowsConnectivity() throws Exception {
		network(false);
		await(() -> core.findViewById(R.id.tv_offline).getVisibility() == View.VISIBLE
				&& core.findViewById(R.id.tv_online).getVisibility() == View.GONE);
		network(true);
		await(() -> core.findViewById(R.id.tv_online).getVisibility() == View.VISIBLE
				&& core.findViewById(R.id.tv_offline).getVisibility() == View.GONE);
	}

	/**
	 * A full press and release of back, then an idle so any dialog is shown. The result is null
	 * when no dialog has been shown yet.
	 */
	private AlertDialog back() {
		core.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		core.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backLeavesTheMapThenCancelKeepsAndExitEndsTheApp() throws Exception {
		core.findViewById(R.id.dt_tomap).performClick();
		assertEquals(View.VISIBLE, MapView.getInstance(core).getVisibility());
		// With the map open, back only returns to the desktop. The latest dialog is still null
		// because nothing has shown a dialog in this test yet.
		assertEquals(null, back());
		assertEquals(View.VISIBLE, desktop.getVisibility());
		assertEquals(View.GONE, MapView.getInstance(core).getVisibility());
		AlertDialog quit = back();
		assertTrue(quit.isShowing());
		// The negative button cancels: the dialog closes and the screen keeps running.
		press(quit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(quit.isShowing());
		assertFalse(core.isFinishing());
		press(back(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(core.isFinishing()); // the screen stays live while the groups are left
		// Leaving the groups completes asynchronously; only then does the screen finish and the
		// service report itself not entered.
		await(() -> core.isFinishing() && !Device.getInstance().getTalkService().isEntered());
		// Exiting stores the user's call number in the screen's preferences.
		assertEquals("BJ1001", core.getSharedPreferences("CoreActivity", 0).getString("callnum", null));
	}

	@Test
	public void switchAccountOpensTheLoginScreenWithoutAutoLogin() throws Exception {
		// The neutral button of the back dialog switches the account.
		press(back(), AlertDialog.BUTTON_NEUTRAL);
		Intent login = shadowOf(core).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Flag value 2 is what this test expects to keep the login screen from logging in by
		// itself.
		assertEquals(2, login.getIntExtra("int_flag", 0));
		assertTrue(core.isFinishing());
		controller.pause().stop().destroy();
		// After destroy, the screen's connectionReceiver, read through reflection, must be absent
		// from the registered receivers.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver() == ReflectionHelpers.getField(core, "connectionReceiver")));
	}

	@Test
	public void volumeKeyWithoutTheTalkServiceDoesNotCrash() {
		TalkService talk = Device.getInstance().getTalkService();
		// Removes the service for this one key press. The finally block puts it back so endProcess
		// can still leave the groups.
		Device.getInstance().setTalkService(null);
		try {
			// The volume key must still be consumed, returning true, with no service to pass it
			// to.
			assertTrue(core.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		} finally {
			Device.getInstance().setTalkService(talk);
		}
	}

	@Test
	public void logIsCapturedToAFileUnderTheAppFolder() throws Exception {
		File dir = new File(Device.getInstance().getInitPath(), "log");
		// Waits until the first file in the log folder holds the screen's onCreate log line, since
		// capture writes from another thread.
		await(() -> dir.list() != null && dir.list().length > 0
				&& new String(read(new File(dir, dir.list()[0]))).contains("I/CoreActivity: onCreate"));
	}

	private static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			// Turns an I/O failure into an assertion error, so a failed read shows up as a test
			// failure.
			throw new AssertionError(e);
		}
	}
}
