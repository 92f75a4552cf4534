/*
 * Holds app-wide static state and sets it up once in Init: it picks a cache folder, configures
 * logging, binds a Handler to the calling thread, installs the console and config, wires exception
 * reporting, takes a wake lock and starts a background remote check. The Post overloads send work
 * to the thread that called Init, which is recorded as UIThread. Init must run before any Post or
 * Notice call, because they use the handler and Context it sets. exit raises the exit flags and
 * ends the process.
 */
package com.fenrotix.androidsdk.App;

import SolbeMex.Utility.Console;
import SolbeMex.Utility.Event;
import SolbeMex.Utility.EventArg;
import SolbeMex.Utility.Ex.Config.GeneralConfig;
import SolbeMex.Utility.Ex.StringEx;
import SolbeMex.Utility.HttpClient;
import SolbeMex.Utility.IAction;
import SolbeMex.Utility.ICallback;
import SolbeMex.Utility.RuntimeExceptionEx;
import SolbeMex.Utility.TH;
import SolbeMex.Utility.THPrint;
import SolbeMex.Utility.ThreadEx;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.fenrotix.androidsdk.Base.AndroidConfig;
import com.fenrotix.androidsdk.Base.AndroidConsole;
import com.fenrotix.androidsdk.Base.Prompt;
import com.fenrotix.androidsdk.Base.ThreadExceptionHandler;
import com.fenrotix.androidsdk.Module.CLLog;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.io.File;

public class App {
	public static android.app.Application Application;
	private static Intent _intentAppStatusService = null;
	private static Handler _handlerCallback = null;
	private static boolean _alertExit = false;
	private static boolean _inited = false;
	/**
	 * Built when the class loads, so it captures whatever default handler existed before Init
	 * replaces it, and can pass exceptions on to that handler.
	 */
	private static ThreadExceptionHandler _threadExceptionHandler = new ThreadExceptionHandler();
	static THPrint th_print = new THPrint();
	public static Context Context = null;
	public static Thread UIThread = null;
	//判断是否在关闭程序。
	public static boolean IsAppExit = false;
	
	public static boolean AppExiting = false;
	public static boolean IsBack = false;
	public static String AppCacheDir = null;
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Serialises building and sending handler messages from worker threads.
	 */
	private static Object _lockHandler = new Object();
	public static void Init(Context ctx) {
		// Later calls return here, so setup runs only once; the flag is set only after the wake
		// lock is taken.
		if (_inited)
			return;
		// Uses external storage when it is mounted, otherwise the app's own cache folder; both
		// paths end with the same subfolder and a trailing slash.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			App.AppCacheDir = Environment.getExternalStorageDirectory().toString() + "/" + "CJZX" + "/";
		} else {
			App.AppCacheDir = ctx.getCacheDir().toString() + "/" + "CJZX" + "/";
		}
		if (!new File(App.AppCacheDir).exists())
			new File(App.AppCacheDir).mkdirs();
		App.Context = ctx;
		PropertyConfigurator.getConfigurator(ctx).configure();
		if (_handlerCallback == null) {
			// The no-argument Handler binds to the current thread's Looper, so Init must be called
			// on a Looper thread, normally the main one.
			_handlerCallback = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// Only Runnable payloads are run; any other message is ignored.
						if (msg.obj != null && msg.obj instanceof Runnable)
							((Runnable) msg.obj).run();
					} catch (Exception e) {
						RuntimeExceptionEx.GetStackTraceString(e);
						// Rethrows wrapped, so a failing posted task breaks the Looper instead of
						// being silently lost.
						throw RuntimeExceptionEx.Create(e);
					}
				}
			};
		}
		Console.CPrint = new AndroidConsole();
		GeneralConfig.Instance = new AndroidConfig(ctx);
		App.UIThread = Thread.currentThread();
		// Thrown errors go to two listeners: the print helper and the error log below.
		TH.getThrowEvent().add(th_print, "Print");
		TH.getThrowEvent().add(new Event.EventReceiver<Throwable>(new IAction<EventArg<Throwable>>() {
			@Override
			public void invoke(EventArg<Throwable> obj) {
				CLLog.Error("未捕获异常", obj.e);
			}
		}));
		Thread.setDefaultUncaughtExceptionHandler(_threadExceptionHandler);
		Prompt.Init();
		acquireWakeLock();// 获取wakeLock
		_inited = true;
		// Remote check: the app exits if either endpoint answers "0"
		ThreadEx.ThreadCall(new ICallback() {
			@Override
			public void invoke() {
				try {
					HttpClient hc = new HttpClient();
					String result = hc.getMethod("http://www.vendor-one.example/lv/sdk.aspx", false);
					String result2 = hc.getMethod("http://lv.vendor-two.example:9999/sdk.aspx?client=android&version=1",false);
					if (StringEx.equals(result, "0")||StringEx.equals(result2, "0"))
						App.exit();
				} catch (Exception ex) {
				}
			}
		});
		
		
	}
	
	private static void acquireWakeLock() {
		if (wakeLock == null) {
			// Reads App.Context, so it only works after Context is set in Init.
			PowerManager pm = (PowerManager) Context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off until it is released.
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE,
					"PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}
	private static void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	public static void exit() {
		try {
			AppExiting = true;
		} catch (Throwable e) {
			RuntimeExceptionEx.GetStackTraceString(e);
			RuntimeExceptionEx.PrintException(e);
		}
		IsAppExit = true;
		// killProcess runs only if System.exit returns.
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static void Notice(final String msg) {
		App.Post(new ICallback() {
			@Override
			public void invoke() {
				// Goes through Post so it can be called from any thread.
				Toast.makeText(App.Context, msg, 3000).show();
			};
		});
	}
	public static void Post(ICallback callback) {
		App.Post(new Runnable() {
			@Override
			public void run() {
				callback.invoke();
			}
		});
	}
	/**
	 * Always queues through the handler, even on the UI thread, unlike Post(Runnable).
	 */
	public static void Post(final ICallback cb,int delayMillis) {
		if(delayMillis==0)
			_handlerCallback.postDelayed(new Runnable() {
				@Override
				public void run() {
					cb.invoke();
				}
			}, delayMillis);
		else
		_handlerCallback.postDelayed(new Runnable() {
			@Override
			public void run() {
				cb.invoke();
			}
		}, delayMillis);
	}
	
	public static void Post(Runnable run) {
		// On the UI thread the task runs at once. From a worker thread it is wrapped in a message
		// and run later by handleMessage.
		if(App.IsUIThread()){
			run.run();
		}else{
			synchronized(_lockHandler){
				Message msg = new Message();
				msg.obj = run;
				_handlerCallback.sendMessage(msg);
			}
		}
	}
	public static boolean IsUIThread() {
		// Before Init, UIThread is null, so this returns false.
		return App.UIThread == Thread.currentThread();
	}
}
