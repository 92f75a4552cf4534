/*
 * Tests the login screen against the HTTP API stub with the base class's user. It covers a
 * successful login filling User and the saved preferences, a password with form-encoding
 * characters, saved auto-login, an empty password, a wrong password, an unreachable server and the
 * web registration link. Screens that reach the server wait through await, because the HTTP calls
 * answer on other threads.
 */
package com.gardafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.stub.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in against the HTTP API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ApiTestBase {

	@Test
	public void loginFillsUserSavesPrefsAndStartsCore() throws Exception {
		LoginActivity login = loginScreen(NAME, PASSWORD);
		// Ticking check_tv is what should make the saved AUTO flag true below.
		login.findViewById(R.id.check_tv).performClick();
		Intent next = clickAndAwaitStart(login, R.id.login_button);
		assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
		// The user id comes from the stub's account record, so it must reach User unchanged.
		assertEquals(server.accounts().byName(NAME).userId, User.getInstance().getUserId());
		assertEquals("BJ1001", User.getInstance().getCallNum());
		assertEquals(false, User.getInstance().isBeta());
		SharedPreferences prefs = login.getSharedPreferences("login", 0);
		assertEquals(true, prefs.getBoolean("AUTO", false));
		assertEquals(false, prefs.getBoolean("isBeta", true));
	}

	@Test
	public void passwordWithFormCharactersLogsIn() throws Exception {
		// Plus, ampersand and percent have special meanings in form encoding; the login succeeds
		// only if the password reaches the server intact.
		server.accounts().add("driver2", "a+b&c%d", "13800000002", "BJ1002", Accounts.NORMAL);
		Intent next = clickAndAwaitStart(loginScreen("driver2", "a+b&c%d"), R.id.login_button);
		assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void savedAutoLoginLogsInByItself() throws Exception {
		// With a name, password and AUTO saved, the screen should log in during setup with no
		// click.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
				.putString("name", NAME).putString("password", PASSWORD).putBoolean("AUTO", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(CoreActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyPasswordIsRefused() {
		LoginActivity login = loginScreen(NAME, "");
		// The empty password is refused before any HTTP call, so the toast is there at once and
		// needs no await.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.login_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsToldAndDoesNotLogIn() throws Exception {
		LoginActivity login = loginScreen(NAME, "wrong");
		login.findViewById(R.id.login_button).performClick();
		// The wrong-password answer comes back from the server on another thread, so the test
		// waits for the toast.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.pwd_mistake), ShadowToast.getTextOfLatestToast());
		// A refused login must not start the main screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unreachableServerIsToldAsDisconnected() throws Exception {
		// With the server stopped, the connection attempt fails, which the screen must report as a
		// lost connection.
		server.stop();
		LoginActivity login = loginScreen(NAME, PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.internet_disconn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webRegistrationOpensTheBrowser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.vplogin_button).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://203.0.113.1/LocationInterface/registration.jsp", next.getDataString());
	}
}
