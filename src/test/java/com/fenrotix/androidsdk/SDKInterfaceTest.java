/*
 * Exercises the SDK's entry points under Robolectric: start-up with a fake microphone source, a
 * prompt box opened from a Service, automatic re-login after the talk socket drops, a login the
 * server refuses, and chaining of the uncaught-exception handler. The tests share static SDK
 * state, such as the callback, the client connection and the App and GeneralConfig singletons. So
 * each test either accepts an earlier initialisation or restores what it changed in a finally
 * block. The reconnect test talks to a local HttpApiServer. The refused-login test answers a
 * single frame itself on a plain loopback ServerSocket.
 */
package com.fenrotix.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import com.fenrotix.androidsdk.Base.ThreadExceptionHandler;
import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.Net.ClientConnection;
import com.fenrotix.androidsdk.Net.Protocol.PBSignal;
import com.fenrotix.androidsdk.Net.Protocol.Packet;
import com.gardafen.stub.HttpApiServer;
import com.gardafen.stub.TalkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import SolbeMex.Utility.Ex.Config.GeneralConfig;

@RunWith(RobolectricTestRunner.class)
public class SDKInterfaceTest {

	/** SDK start as the main screen does it: app services, settings store and the microphone. */
	@Test
	public void initStartsTheAppLayerAndTheMicrophone() throws Exception {
		// Counts reads so the test can tell that recording really started after Init.
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int size, boolean blocking) {
				reads.incrementAndGet();
				// Returning size reports a full buffer on every call, so the reader never waits
				// for samples.
				return size;
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		SDKInterface.Init(app, 2000, 2000);
		// App.Init runs once per process, so an earlier test may have done it
		assertTrue(App.Context != null && GeneralConfig.Instance instanceof AndroidConfig);
		// A non-ASCII value checks that the settings store gives back exactly what was saved.
		GeneralConfig.Instance.Save("k", "值");
		assertEquals("值", GeneralConfig.Instance.Read("k"));
		// Recording runs on its own thread, so this polls at most 100 × 20 ms = 2 s and stops as
		// soon as three reads have happened.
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
		// The dialog is built from work posted to the main looper, so the looper is idled before
		// the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(box.isShowing());
		// A Service has no activity window, so the box must use the overlay window type to be
		// shown at all.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, box.getWindow().getAttributes().type);
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's callback also goes through the main looper and has to run before pressed is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Prompt.PromptButton.YES, pressed.get());
	}

	/** The talk connection drops after Enter: the SDK logs in again by itself. */
	@Test(timeout = 60000)
	public void aDroppedTalkConnectionIsLoggedInAgain() throws Exception {
		// Events arrive on SDK threads; the blocking queue hands them to the test thread in order.
		BlockingQueue<SDKInterface.SDKEventCode> events = new LinkedBlockingQueue<>();
		SDKInterface.SetSDKCallback(new SDKInterface.SDKCallbackInterface() {
			public void SDKEvent(SDKInterface.SDKEventCode event, String message) {
				events.add(event);
			}
			public void SpeakStart(String userID) {
			}
			public void SpeakStop(String userID) {
			}
		});
		HttpApiServer server = new HttpApiServer(0, 0).start();
		try {
			// Channel 6101 must exist on the voice side for Enter(6101) to succeed.
			server.voice().open(6101);
			assertTrue(SDKInterface.Start("127.0.0.1", server.port(), 101001, "BJ1001").Result);
			assertTrue(SDKInterface.Enter(6101).Result);
			ClientConnection cc = SDKInterface.GetCC();
			// Closing the socket under the live connection simulates the drop; cc is kept so the
			// replacement can be told apart from it.
			cc.Sock.close();
			SDKInterface.SDKEventCode e;
			// Other events are skipped. The loop ends on AutoReconnectSuccess, or gives null after
			// 10 s without any event, which fails the next assertion.
			while ((e = events.poll(10, TimeUnit.SECONDS)) != null && e != SDKInterface.SDKEventCode.AutoReconnectSuccess)
				;
			assertEquals(SDKInterface.SDKEventCode.AutoReconnectSuccess, e);
			// This is an identity comparison: the reconnect must install a new ClientConnection
			// that is logged in, not revive the old one.
			assertTrue(SDKInterface.GetCC() != cc && SDKInterface.GetCC().getIsLogined());
		} finally {
			// Stop runs even on failure so the static connection and its threads do not carry over
			// into later tests.
			SDKInterface.Stop();
			server.stop();
		}
	}

	/** A talk server refuses the login: the SDK closes the connection it opened for it. */
	@Test(timeout = 60000)
	public void aRefusedLoginClosesItsConnection() throws Exception {
		// Port 0 picks a free port, backlog 1 is enough for the single login, and the socket
		// listens on loopback only.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Connect blocks the test thread until it gets an answer, so the server side runs on a
			// thread of its own.
			FutureTask<Socket> refuse = new FutureTask<>(() -> {
				Socket peer = ss.accept();
				byte[] login = TalkServer.readFrame(new DataInputStream(peer.getInputStream()));
				// Acknowledges the received login signal with a false result and an error text,
				// inside a packet with both header values 0.
				TalkServer.writeFrame(peer.getOutputStream(),
						new Packet(0, 0, PBSignal.CreateACK((PBSignal) new Packet(login).Body, false, "登录信息错误")).GetBytes());
				return peer;
			});
			new Thread(refuse).start();
			// Connect is reached through reflection rather than a direct call, with host, port, a
			// numeric id and a call number.
			ResultMessage rm = ReflectionHelpers.callStaticMethod(SDKInterface.class, "Connect",
					ClassParameter.from(String.class, "127.0.0.1"), ClassParameter.from(int.class, ss.getLocalPort()),
					ClassParameter.from(int.class, 101001), ClassParameter.from(String.class, "BJ1001"));
			assertFalse(rm.Result);
			try (Socket peer = refuse.get()) {
				peer.setSoTimeout(5000);
				// A read of -1 means the SDK closed its end. The 5 s timeout turns a socket left
				// open into a timeout failure instead of a hang.
				assertEquals(-1, peer.getInputStream().read());
			}
		}
	}

	/** After its own logging the SDK's handler passes an uncaught exception on to the handler it replaced. */
	@Test
	public void uncaughtExceptionsGoOnToThePreviousHandler() {
		App.Init(RuntimeEnvironment.getApplication());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> passed = new AtomicReference<>();
		// The handler under test is constructed after this default is installed, so this lambda is
		// the previous handler it must hand the exception to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.set(e));
		try {
			RuntimeException ex = new RuntimeException("未处理");
			new ThreadExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			assertSame(ex, passed.get());
		} finally {
			// Restores the default handler of the test process for the tests that follow.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/**
	 * A bare Service that exists only to give Prompt a Service context; nothing binds to it, so
	 * onBind returns null.
	 */
	public static class Svc extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
