package com.gardafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gardafen.stub.HttpApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: Robolectric plays the phone. Unless -Dgardafen.server names running stand-ins, it starts
 * the app's servers' stand-in (stubs/server: HTTP API, voice web service and talk server, channel 6101 open) and
 * points the app at it. Then it starts the activity that the manifest's launcher intent names, lets the splash run, follows each screen the app opens, prints the one showing and saves a screenshot
 * of it (-Dscreenshot=path, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		if (System.getProperty("gardafen.server") == null) {
			HttpApiServer servers = new HttpApiServer(0, 0).start();
			servers.voice().open(6101);
			System.setProperty("gardafen.server", "127.0.0.1:" + servers.port());
		}
		System.out.println("Servers: " + System.getProperty("gardafen.server"));
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Started " + screen.getClass().getSimpleName());
			for (int i = 0; i < 40 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("Showing: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		String path = System.getProperty("screenshot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + path);
	}
}
