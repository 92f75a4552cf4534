/*
 * Checks the update offer that the main screen makes at start, and Util.checkUpdate directly. The
 * release file holds seeded random bytes, so the finished download can be compared byte for byte.
 * Accepting the dialog must resume a partial local file with a Range request, complete it, save
 * "newVersion" and start the installer on it. Declining must leave nothing downloaded.
 */
package com.gardafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardafen.Device;
import com.gardafen.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The update check at the first start of the main screen, against the update stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends CoreTestBase {

	/**
	 * Identifies the app both when publishing and in checkUpdate.
	 */
	private static final String KEY = "android:com.gardafen.intercom";
	private final byte[] apk = new byte[50000];
	private File release, local;

	/** Publishes release 2 (installed: 1) and names where the app keeps its download. */
	@Before
	public void publish() throws Exception {
		// Seed 7 gives the same 50000 bytes every run.
		new Random(7).nextBytes(apk);
		release = new File(RuntimeEnvironment.getApplication().getCacheDir(), "intercom-2.apk");
		Files.write(release.toPath(), apk);
		server.update().publish(KEY, 2, release);
		local = new File(Environment.getExternalStorageDirectory(), "gardafen/update/intercom-2.apk");
		// Creates the folder so the partial file can be written before the app runs.
		local.getParentFile().mkdirs();
	}

	private AlertDialog awaitDialog() throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateResumesAPartialDownloadAndOpensTheInstaller() throws Exception {
		// The first 20000 bytes stand for an interrupted download.
		Files.write(local.toPath(), Arrays.copyOf(apk, 20000));
		startCore(null);
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(core).peekNextStartedActivity() != null);
		Intent install = shadowOf(core).getNextStartedActivity();
		// The request asked for bytes from 20000 onward, the length of the local file, so the
		// download resumed rather than restarted.
		assertEquals("bytes=20000-", server.update().lastRange());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(local.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
		assertEquals("2", core.getSharedPreferences("CoreActivity", 0).getString("newVersion", null));
	}

	@Test
	public void laterDismissesTheDialogWithoutDownloading() throws Exception {
		startCore(null);
		AlertDialog dialog = awaitDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(core).getNextStartedActivity());
		assertFalse(local.exists());
	}

	@Test
	public void checkOffersNothingForTheInstalledVersionAndADownloadedApkAtOnce() throws Exception {
		// Points the app at the folder two levels above the apk, the parent of the "update"
		// folder.
		Device.getInstance().setInitPath(local.getParentFile().getParent());
		server.update().publish(KEY, 1, release);
		// Publishing version 1, the installed one, makes the check report no file.
		assertNull(check().obj);
		server.update().publish(KEY, 2, release);
		Files.write(local.toPath(), apk);
		RuntimeEnvironment.getApplication().getSharedPreferences("CoreActivity", 0).edit().putString("newVersion", "2").commit();
		// With the whole file present and newVersion already 2, the check offers the local path at
		// once.
		Message offer = check();
		assertEquals(local.getPath(), offer.obj);
		assertEquals("2", offer.getData().getString("version"));
	}

	private Message check() throws Exception {
		Message[] got = new Message[1];
		Util.checkUpdate(KEY, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept.
				got[0] = Message.obtain(msg);
			}
		});
		await(() -> got[0] != null);
		return got[0];
	}
}
