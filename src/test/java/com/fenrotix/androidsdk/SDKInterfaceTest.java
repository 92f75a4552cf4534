package com.fenrotix.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import com.fenrotix.androidsdk.App.App;
import com.fenrotix.androidsdk.Base.AndroidConfig;
import com.fenrotix.androidsdk.Base.Prompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import SolbeMex.Utility.Ex.Config.GeneralConfig;

@RunWith(RobolectricTestRunner.class)
public class SDKInterfaceTest {

	/** SDK start as the main screen does it: app services, settings store and the microphone. */
	@Test
	public void initStartsTheAppLayerAndTheMicrophone() throws Exception {
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int size, boolean blocking) {
				reads.incrementAndGet();
				return size;
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		SDKInterface.Init(app, 2000, 2000);
		// App.Init runs once per process, so an earlier test may have done it
		assertTrue(App.Context != null && GeneralConfig.Instance instanceof AndroidConfig);
		GeneralConfig.Instance.Save("k", "值");
		assertEquals("值", GeneralConfig.Instance.Read("k"));
		for (int i = 0; i < 100 && reads.get() < 3; i++)
			Thread.sleep(20);
		assertTrue(reads.get() >= 3);
	}

	/** TalkService opens the relogin box from a Service; the callback gets the pressed button. */
	@Test
	public void promptFromAServiceReportsThePressedButton() {
		Prompt.Init();
		Service svc = Robolectric.buildService(Svc.class).create().get();
		AtomicReference<Prompt.PromptButton> pressed = new AtomicReference<>();
		Prompt.Open(svc, "relogin", Prompt.PromptButton.YES, pressed::set);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(box.isShowing());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, box.getWindow().getAttributes().type);
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Prompt.PromptButton.YES, pressed.get());
	}

	public static class Svc extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
