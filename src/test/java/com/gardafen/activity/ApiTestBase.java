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

import java.util.function.BooleanSupplier;

/** Runs the HTTP API stand-in on an ephemeral loopback port with one normal user, and points the app at it. */
public abstract class ApiTestBase {

	protected static final String NAME = "driver", PASSWORD = "secret", PHONE = "13800000001";
	protected HttpApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new HttpApiServer(0).start();
		server.accounts().add(NAME, PASSWORD, PHONE, "BJ1001", Accounts.NORMAL);
		System.setProperty("gardafen.server", "127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		System.clearProperty("gardafen.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds (the HTTP calls run on their own threads). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view and returns the activity it starts, waiting for the server's answer. */
	protected static Intent clickAndAwaitStart(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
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
