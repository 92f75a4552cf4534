package com.gardafen.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gardafen.intercom.R;
import com.gardafen.stub.Accounts;
import com.gardafen.stub.HttpApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in of the HTTP API and the voice web service on an ephemeral loopback port with one normal user,
 * and points the app at it.
 */
public abstract class ApiTestBase {

	protected static final String NAME = "driver", PASSWORD = "secret", PHONE = "13800000001";
	protected HttpApiServer server;
	/** await's bound in seconds, and whether the main looper's clock keeps pace with the wall clock meanwhile. */
	protected int awaitSeconds = 10;
	protected boolean clock;

	@Before
	public void startServer() throws Exception {
		server = new HttpApiServer(0, 0).start();
		server.accounts().add(NAME, PASSWORD, PHONE, "BJ1001", Accounts.NORMAL);
		System.setProperty("gardafen.server", "127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("gardafen.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds (the HTTP calls run on their own threads). */
	protected void await(Callable<Boolean> condition) throws Exception {
		await(awaitSeconds, clock, condition);
	}

	/** The same for at most seconds; with clock, the looper's clock moves on with the wall clock (for timed messages). */
	protected static void await(int seconds, boolean clock, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock ? 100 : 0));
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view and returns the activity it starts, waiting for the server's answer. */
	protected static Intent clickAndAwaitStart(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		await(10, false, () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The login screen with a name and password typed in. */
	protected static LoginActivity loginScreen(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_editText, name);
		type(login, R.id.pwd_editText, password);
		return login;
	}
}
