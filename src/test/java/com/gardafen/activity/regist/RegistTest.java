package com.gardafen.activity.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gardafen.User;
import com.gardafen.activity.ApiTestBase;
import com.gardafen.activity.CoreActivity;
import com.gardafen.activity.LoginActivity;
import com.gardafen.intercom.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Registering, resetting the password and the PIN screens against the HTTP API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest extends ApiTestBase {

	/**
	 * No account uses this phone before registration, so asking for a password-reset PIN for it
	 * reports no user.
	 */
	private static final String NEW_PHONE = "13900000002";
	/** The PIN screens a case opened: destroyed after it, so that their countdowns end before the next cases. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/**
	 * Keeps the controller so destroyScreens can tear the screen down after the case.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	@After
	public void destroyScreens() {
		for (ActivityController<? extends Activity> controller : screens) {
			controller.pause().stop().destroy();
		}
	}

	/** The screen the login screen's button opens. */
	private static Intent opened(int button) {
		// A fresh login screen is built on every call. The result is null if the button starts
		// nothing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Opens the registration screen as the login screen's "same_user" button does, and gets a PIN. */
	private BetaRegister registerWithPin() throws Exception {
		BetaRegister reg = open(BetaRegister.class, opened(R.id.same_user));
		type(reg, R.id.pro_username, "guest");
		type(reg, R.id.pro_pwd, "pw1");
		type(reg, R.id.pro_pwd_confirm, "pw1");
		type(reg, R.id.pro_pwd_phone, NEW_PHONE);
		reg.findViewById(R.id.get_yz).performClick();
		// Waits on the activity's private authCode field through reflection, so renaming that
		// field breaks these cases.
		await(() -> ReflectionHelpers.getField(reg, "authCode") != null);
		return reg;
	}

	@Test
	public void newAccountIsLoggedInAsGuest() throws Exception {
		BetaRegister reg = registerWithPin();
		// Before a PIN is typed, the PIN field's hint is drawn in text_black.
		assertEquals(reg.getResources().getColor(R.color.text_black), ((EditText) reg.findViewById(R.id.pro_yzm)).getCurrentHintTextColor());
		type(reg, R.id.pro_yzm, server.accounts().pin(NEW_PHONE));
		// The correct PIN leads to the main screen with the new account logged in as a beta user,
		// stored on the server as tempuser.
		Intent next = clickAndAwaitStart(reg, R.id.pro_regist);
		assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.accounts().byName("guest").userId, User.getInstance().getUserId());
		assertTrue(User.getInstance().isBeta());
		assertEquals("tempuser", server.accounts().byPhone(NEW_PHONE).type);
	}

	@Test
	public void wrongPinIsRefused() throws Exception {
		BetaRegister reg = registerWithPin();
		// Appending a digit guarantees a PIN that differs from the issued one. No account is
		// created.
		type(reg, R.id.pro_yzm, server.accounts().pin(NEW_PHONE) + "0");
		reg.findViewById(R.id.pro_regist).performClick();
		assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
		assertNull(server.accounts().byPhone(NEW_PHONE));
	}

	@Test
	public void pinForAnotherPhoneIsRefused() throws Exception {
		BetaRegister reg = registerWithPin();
		// The phone is changed after the PIN was sent, so the PIN no longer matches the phone.
		type(reg, R.id.pro_pwd_phone, "13900000003");
		type(reg, R.id.pro_yzm, server.accounts().pin(NEW_PHONE));
		reg.findViewById(R.id.pro_regist).performClick();
		assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The snapshot excludes threads left by earlier cases. get() throws NoSuchElementException if
	 * no such thread started, so call this right after the step that starts it.
	 */
	private static Thread countdownStartedSince(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().equals("重新获取验证码")).findFirst().get();
	}

	@Test
	public void forgottenPasswordIsResetAndThenLogsIn() throws Exception {
		ActivityController<ForGetPSW> screen = Robolectric.buildActivity(ForGetPSW.class, opened(R.id.forget_psw)).setup();
		ForGetPSW forget = screen.get();
		type(forget, R.id.forget_pwd_phone, PHONE);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		forget.findViewById(R.id.forget_get_yz).performClick();
		Thread countdown = countdownStartedSince(before);
		await(() -> ReflectionHelpers.getField(forget, "authCode") != null);
		type(forget, R.id.forget_pwd, "newpw");
		type(forget, R.id.forget_pwd_confirm, "newpw");
		type(forget, R.id.forget_yzm, server.accounts().pin(PHONE));
		forget.findViewById(R.id.forget_pro).performClick();
		// The loading overlay shows while the reset request runs.
		assertEquals(View.VISIBLE, forget.findViewById(R.id.layout_loading).getVisibility());
		await(forget::isFinishing);
		assertEquals("修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
		screen.pause().stop().destroy();
		// After the screen is destroyed, the countdown must end within 3 seconds.
		countdown.join(3000);
		assertFalse(countdown.isAlive());
		// The old password no longer matters: logging in with the new one reaches the main screen.
		assertEquals(CoreActivity.class.getName(), clickAndAwaitStart(loginScreen(NAME, "newpw"), R.id.login_button).getComponent().getClassName());
	}

	@Test
	public void pinForUnknownPhoneIsToldNoUser() throws Exception {
		ForGetPSW forget = open(ForGetPSW.class, opened(R.id.forget_psw));
		type(forget, R.id.forget_pwd_phone, NEW_PHONE);
		forget.findViewById(R.id.forget_get_yz).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户不存在！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authCodeScreensGetAndCommitAPin() throws Exception {
		BetaGetAuthCode get = Robolectric.buildActivity(BetaGetAuthCode.class).setup().get();
		type(get, R.id.pro_phonenum, NEW_PHONE);
		// Getting a PIN opens the commit screen with the server's PIN in its "pin" extra.
		Intent commit = clickAndAwaitStart(get, R.id.pro_getauth);
		assertEquals(server.accounts().pin(NEW_PHONE), commit.getStringExtra("pin"));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The countdown starts during setup, so the snapshot is taken before building the screen.
		ActivityController<BetaCommitAuth> screen = Robolectric.buildActivity(BetaCommitAuth.class, commit).setup();
		Thread countdown = countdownStartedSince(before);
		BetaCommitAuth auth = screen.get();
		type(auth, R.id.pro_authcode, commit.getStringExtra("pin"));
		auth.findViewById(R.id.pro_commitauth).performClick();
		// Committing the PIN moves on to the registration screen.
		assertEquals(BetaRegister.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
		screen.pause().stop().destroy();
		countdown.join(3000);
		assertFalse(countdown.isAlive());
	}
}
