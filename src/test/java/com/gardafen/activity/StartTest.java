/*
 * Covers the first screens without any server. The splash activity opens its next screen after a
 * delay, so afterSplash polls for it. A saved "name" in the "login" preferences decides between
 * the guide and the login screen. The guide's last button opens login with an int_flag extra of 1
 * and finishes the guide.
 */
package com.gardafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gardafen.intercom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launcher → guide → login: the screens a new user meets first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the launcher activity as the home screen does and returns the screen it opens after the splash. */
	static Intent afterSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomActivity splash = Robolectric.buildActivity(WelcomActivity.class, launch).setup().get();
		// Sleeps and idles the main looper so that work posted by the splash can run. It gives up
		// after 50 rounds of 100 ms, about 5 seconds.
		for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The splash finishes itself once it has started the next screen.
		assertEquals(true, splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensGuideWhenNoNameIsSaved() throws Exception {
		assertEquals(GuideActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void splashOpensLoginWhenANameIsSaved() throws Exception {
		// commit writes the preference synchronously, before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("name", "driver").commit();
		assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() throws Exception {
		ActivityController<WelcomActivity> splash = Robolectric.buildActivity(WelcomActivity.class,
				RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardafen.intercom")).setup();
		// Back is pressed, then the activity is destroyed. Waiting 3.5 s and idling must still
		// start nothing, so the pending start must be dropped.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
	}

	@Test
	public void guidePagesFollowTheDotsAndTheLastButtonOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePagers);
		assertEquals(4, pager.getAdapter().getCount());
		// Moving the pager to its last page must focus the fourth dot.
		pager.setCurrentItem(3);
		ImageView lastDot = (ImageView) ((android.view.ViewGroup) guide.findViewById(R.id.guidePoints)).getChildAt(3);
		assertEquals(R.drawable.guide_point_focused, shadowOf(lastDot.getDrawable()).getCreatedFromResId());
		View start = guide.findViewById(R.id.start_btn);
		start.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("int_flag", 0));
		assertEquals(true, guide.isFinishing());
	}
}
