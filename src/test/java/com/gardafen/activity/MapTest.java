/*
 * Tests the map screen fed by positions reported to the HTTP API stub. User ids 1–3 are the
 * driver, leader and member, in the order their accounts were added. User 2 leads car group 车队
 * with talk 7001, and 1 and 3 are its members. Tests log in and open the main screen. openMap
 * turns the phone to landscape and sizes the fake surface to 470×320. Then tests check markers,
 * panning, zooming, recentring, the refresh delay, the guest dialog, position updates, the group's
 * talk and browser links. Marker offsets are compared in view pixels, with map pixels scaled by
 * 470/480.
 */
package com.gardafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.CarGroup;
import com.gardafen.Device;
import com.gardafen.Navigation;
import com.gardafen.intercom.R;
import com.gardafen.stub.Accounts;
import com.gardafen.stub.HttpApiServer;
import com.gardafen.util.Util;
import com.gardafen.view.MapBase;
import com.gardafen.view.MapView;
import com.gardafen.view.RotateImageView;
import com.gardafen.vo.CarGroupMember;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/** The map screen with the car group's positions, as reported to the HTTP API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends CoreTestBase {

	/**
	 * The own car's x and y in degrees; the other cars are placed 0.001 away from it.
	 */
	private static final double X = 116.40, Y = 39.91;
	private MapView map;

	@Before
	public void carGroup() throws Exception {
		server.accounts().add("leader", "pw", "13800000002", "BJ1002", Accounts.NORMAL);
		server.accounts().add("member", "pw", "13800000003", "BJ1003", Accounts.NORMAL);
		// Own car heading 90 with a GPS fix, leader 0.001 east with a fix, member 0.001 south
		// without one.
		report("1", X, Y, 90, 1);
		report("2", X + 0.001, Y, 0, 1);
		report("3", X, Y - 0.001, 0, 0);
		// User 2 creates the group with users 1 and 3 as members.
		post("order", "cargroup", "userid", "2", "name", "车队", "talkid", "7001", "members", "1,3");
	}

	/**
	 * Arguments alternate key and value, so an odd count makes kv[i + 1] run past the array. The
	 * JSON object goes to the position path as the form field para.
	 */
	private void post(String... kv) throws Exception {
		JSONObject para = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			para.put(kv[i], kv[i + 1]);
		}
		Util.requestHTTP$POST("http://127.0.0.1:" + server.port() + HttpApiServer.PREFIX + "position", "UTF-8",
				("para=" + para).getBytes("UTF-8"));
	}

	/** A car's terminal reports its position. */
	private void report(String user, double x, double y, int direction, int gps) throws Exception {
		post("order", "report", "userid", user, "x", "" + x, "y", "" + y, "direction", "" + direction,
				"speed", "60", "gps", "" + gps);
	}

	/** Logs in and opens the main screen from the login's intent. */
	private void mainScreen(String name, String password) throws Exception {
		loginAndStartCore(name, password);
		// Runs work the new screen posted to the main looper before the map view is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		map = MapView.getInstance(core);
	}

	/** Opens the map: the phone turns to landscape and the map's surface comes up. */
	private MapBase openMap() {
		core.findViewById(R.id.dt_tomap).performClick();
		// The landscape qualifier plus configurationChange reproduce a rotation;
		// emitSurfaceChanged then gives the map its 470×320 surface.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		MapBase base = (MapBase) map.findViewById(R.id.mainBase);
		Shadow.<ShadowSurfaceView>extract(base).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 470, 320);
		return base;
	}

	/** The marker of the member with this call number, or null. */
	private ViewGroup marker(String callNum) {
		// A marker is a group of three children: icon at 0, line at 1 and the call-number label at
		// 2.
		ViewGroup layer = (ViewGroup) map.findViewById(R.id.mapPoint_layer);
		for (int i = 0; i < layer.getChildCount(); i++) {
			ViewGroup m = (ViewGroup) layer.getChildAt(i);
			if (m.getChildCount() == 3 && ((TextView) m.getChildAt(2)).getText().toString().contains(callNum)) {
				return m;
			}
		}
		return null;
	}

	/** Robolectric's surface never hands out a canvas; on a phone MapBase keeps the one of its last draw. */
	private static void surfaceDrawn(MapBase base) throws Exception {
		// The private field is set through reflection so MapBase's drawing code has a canvas to
		// work with.
		Field canvas = MapBase.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		canvas.set(base, new Canvas());
	}

	private static double degreesPerPixel() {
		// Map degrees covered by one screen pixel along x: the mapped point of pixel 1 minus that
		// of pixel 0.
		return Navigation.getInstance().screenPtToMapPt(1, 0)[0] - Navigation.getInstance().screenPtToMapPt(0, 0)[0];
	}

	private static MotionEvent touch(int action, float... xs) {
		int n = xs.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		// Pointer ids run from 0 to n-1, each finger at its own x and all at y 200.
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers from distance `from` to `to`. */
	private void pinch(View.OnTouchListener l, float from, float to) throws Exception {
		// The first finger stays at 50, and the second goes down at 50+from and moves to 50+to.
		// For example, 150→300 opens the fingers and 300→150 closes them.
		l.onTouch(map, touch(MotionEvent.ACTION_DOWN, 50));
		l.onTouch(map, touch(MotionEvent.ACTION_POINTER_2_DOWN, 50, 50 + from));
		l.onTouch(map, touch(MotionEvent.ACTION_MOVE, 50, 50 + to));
		l.onTouch(map, touch(MotionEvent.ACTION_UP, 50));
		Thread.sleep(20);
	}

	@Test
	public void mapShowsInLandscapeAndPansZoomsAndRecentres() throws Exception {
		mainScreen(NAME, PASSWORD);
		MapBase base = openMap();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, core.getRequestedOrientation());
		View loading = core.findViewById(R.id.map_loading_include);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
		await(() -> marker("BJ1001") != null); // the first position update
		surfaceDrawn(base);
		await(() -> loading.getVisibility() == View.GONE);
		// centred on the own car, heading east
		long[] centre = Navigation.getInstance().mapPtToScreenPt(X, Y);
		assertEquals(240, centre[0]);
		assertEquals(136, centre[1]);
		assertEquals("BJ1001", text(R.id.callNum_textview));
		assertEquals("东", text(R.id.direction_textview));
		assertEquals(Navigation.getInstance().getRoadName(X, Y), text(R.id.location_textview));
		float ownX = marker("BJ1001").getX();

		// drag 40 px to the left: the map moves with the finger
		View.OnTouchListener touch = shadowOf(map).getOnTouchListener();
		touch.onTouch(map, touch(MotionEvent.ACTION_DOWN, 200));
		touch.onTouch(map, touch(MotionEvent.ACTION_MOVE, 160));
		touch.onTouch(map, touch(MotionEvent.ACTION_UP, 160));
		// A 40 px drag moves the marker by 40 × 470/480 ≈ 39.2 view pixels, within 1 px.
		assertEquals(ownX - 40 * 470 / 480f, marker("BJ1001").getX(), 1);

		// pinch: opening fingers zoom in down to level 1, closing ones zoom out a level each, up to 16
		for (int i = 0; i < 20; i++) {
			pinch(touch, 150, 300);
		}
		assertEquals(1, map.getScale());
		// The resolution at level 1. One closing pinch must give level 2 at exactly twice the
		// degrees per pixel.
		double res = degreesPerPixel();
		surfaceDrawn(base);
		pinch(touch, 300, 150);
		await(() -> map.getScale() == 2 && Math.abs(degreesPerPixel() - 2 * res) < 1e-12);
		// Twenty closing pinches run the scale up to its cap of 16.
		for (int i = 0; i < 20; i++) {
			pinch(touch, 300, 150);
		}
		assertEquals(16, map.getScale());

		// the return button centres the map on the own car again
		surfaceDrawn(base);
		map.findViewById(R.id.returnCCP_button).performClick();
		// Once auto-centring is back on, the own car returns to the centre column and its marker
		// to its earlier x.
		await(() -> map.isAutoCCP());
		centre = Navigation.getInstance().mapPtToScreenPt(X, Y);
		assertEquals(240, centre[0]);
		assertEquals(ownX, marker("BJ1001").getX(), 1);
	}

	@Test
	public void pinchOnAMapBelowTheScreenTopZoomsByTheFingersDistance() throws Exception {
		mainScreen(NAME, PASSWORD);
		openMap();
		View.OnTouchListener touch = shadowOf(map).getOnTouchListener();
		// the map 120 px below the screen's top: the events carry view coordinates, raw ones stay on the screen
		for (MotionEvent e : new MotionEvent[] {touch(MotionEvent.ACTION_DOWN, 50), touch(MotionEvent.ACTION_POINTER_2_DOWN, 50, 180),
				touch(MotionEvent.ACTION_MOVE, 50, 70), touch(MotionEvent.ACTION_UP, 50)}) {
			// Shifts only the view coordinates up by 120. The second finger is 130 px from the
			// first at the start and 20 px at the end.
			e.offsetLocation(0, -120);
			touch.onTouch(map, e);
		}
		assertEquals(2, map.getScale()); // fingers 130 px apart closed to 20
	}

	@Test
	public void refreshWithinTheDelayOfAnotherIsRefused() throws Exception {
		mainScreen(NAME, PASSWORD);
		MapBase base = openMap();
		// The first refresh is accepted once the map can refresh; a second one within the 500 ms
		// delay must be refused.
		await(() -> base.refresh(X, Y, 1, new Handler(), 500));
		assertFalse(base.refresh(X, Y, 2, new Handler(), 500));
	}

	@Test
	public void markerLinesDrawOnAFreshCanvas() throws Exception {
		mainScreen(NAME, PASSWORD);
		await(() -> marker("BJ1001") != null);
		View line = marker("BJ1001").getChildAt(1);
		// Passes as long as drawing the marker's line onto a new bitmap canvas throws nothing.
		line.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	/** The rotation the view draws with. */
	private static float drawnRotation(View v) {
		// A one-element array lets the anonymous canvas record the last rotate angle; it stays 0
		// if the view never rotates.
		float[] degrees = { 0 };
		v.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void rotate(float d) {
				degrees[0] = d;
			}
		});
		return degrees[0];
	}

	@Test
	public void guestGetsTheBetaDialogInsteadOfTheMap() throws Exception {
		// A TEMP account with an empty call number logs in as a guest.
		server.accounts().add("guest", "pw", "13800000009", "", Accounts.TEMP);
		mainScreen("guest", "pw");
		core.findViewById(R.id.dt_tomap).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(core.getString(R.string.content_beta_tomap), shadowOf(dialog).getMessage());
		assertEquals(View.GONE, map.getVisibility());
	}

	@Test
	public void positionUpdatesFillTheCarGroupAndTurnOrSwapTheOwnMarker() throws Exception {
		mainScreen(NAME, PASSWORD);
		await(() -> marker("BJ1001") != null);
		CarGroup group = CarGroup.getInstance();
		assertEquals("车队", group.getName());
		assertEquals(7001, group.getTalkID());
		// The leader, user 2, is the first member; its fix and x come from the report in carGroup.
		CarGroupMember leader = group.getMemberList().get(0);
		assertTrue(leader.isLeader() && !leader.isSelf() && leader.getGps() == 1);
		assertEquals(X + 0.001, leader.getX(), 1e-9);
		assertEquals("BJ1002", leader.getCallNum());
		assertEquals("13800000002", leader.getPhoneNum());
		// The own report heading 90 shows as an icon rotated 90° and the direction 东.
		assertEquals(90f, drawnRotation(marker("BJ1001").getChildAt(0)), 0);
		assertEquals("东", text(R.id.direction_textview));

		report("1", X, Y, 180, 0); // the own car loses its GPS fix; the next update comes 10 s after the last
		Thread.sleep(8000);
		// Without a fix the icon stops being a RotateImageView. Here the wait is 8 s of sleep plus
		// up to the base's 10 s.
		await(() -> !(marker("BJ1001").getChildAt(0) instanceof RotateImageView));
		ImageView icon = (ImageView) marker("BJ1001").getChildAt(0);
		assertEquals(R.drawable.poi_nosignal, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The new heading 180 shows as 南.
		assertEquals("南", text(R.id.direction_textview));
	}

	@Test
	public void carGroupSixteenEntersItsTalkAndShowsMembersToCall() throws Exception {
		mainScreen(NAME, PASSWORD);
		TextView group = (TextView) core.findViewById(R.id.tv_pte_preq);
		// Waits for the group label to show 16 and for the group's name to arrive from the
		// position updates.
		await(() -> "16".equals(group.getText().toString()) && "车队".equals(CarGroup.getInstance().getName()));
		core.findViewById(R.id.dt_pte_pte).performClick();
		await(40, false, map::isEnter); // after the desktop's countdown
		assertEquals(7001, Device.getInstance().getTalkService().getTalkId());
		// The voice stub must list BJ1001 among the members of talk 7001.
		assertTrue(server.voice().members(7001).containsValue("BJ1001"));
		assertEquals("车队", text(R.id.channel_textview));
		openMap();
		await(() -> marker("BJ1002") != null && marker("BJ1003") != null);
		// the leader 0.001° east of the own car and the member as far south, 100 map pixels at level 1
		ViewGroup own = marker("BJ1001");
		// At level 1, 0.001° is 100 map pixels, or about 97.9 view pixels. Screen y grows
		// downward, so the member to the south has a positive y offset.
		assertEquals(100 * 470 / 480f, marker("BJ1002").getX() - own.getX(), 1);
		assertEquals(100 * 470 / 480f, marker("BJ1003").getY() - own.getY(), 1);
		// The member reported with gps 0 and so shows the no-signal icon.
		assertEquals(R.drawable.poi_nosignal, shadowOf(((ImageView) marker("BJ1003").getChildAt(0)).getDrawable()).getCreatedFromResId());
		ImageView leader = (ImageView) marker("BJ1002").getChildAt(0);
		assertEquals(R.drawable.poi_leader, shadowOf(leader.getDrawable()).getCreatedFromResId());
		// Clicking the leader's icon starts a phone call to the leader's number from its account.
		leader.performClick();
		Intent call = shadowOf(core).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void mapSettingsAndShopOpenTheirPagesInTheBrowser() throws Exception {
		mainScreen(NAME, PASSWORD);
		openMap();
		map.findViewById(R.id.setting).performClick();
		Intent page = shadowOf(core).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The settings page carries the driver's name and password as query parameters.
		assertEquals("http://203.0.113.10/LocationInterface/user.do?do=doSettingInterface&username=driver&pwd=secret",
				page.getDataString());
		map.findViewById(R.id.ecShop).performClick();
		assertEquals("http://shop.example/", shadowOf(core).getNextStartedActivity().getDataString());
	}
}
