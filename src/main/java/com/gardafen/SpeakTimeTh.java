/*
 * Runs a call timer on a background thread that posts formatted times to a Handler. It first sends
 * the current clock time with what 1, then the elapsed time as hh:mm:ss with what 0 once per
 * second. start and stop toggle a volatile flag that the loop checks. getInstance replaces the
 * shared Handler on every call.
 */
package com.gardafen;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SpeakTimeTh {
	private static SpeakTimeTh instance = null;
	private Thread newThread;
	private volatile boolean run;
	private static Handler handler;
	private final String TAG = "CoreActivity";
	public static SpeakTimeTh getInstance(Handler h) {
		handler = h;
		if (instance == null) {
			instance = new SpeakTimeTh();
		}
		return instance;
	}

	public void stop() {
		Log.i(TAG, "SpeakTimeTh --> stop():" + i++);
		run = false;
	}

	private int i = 0;

	public void start() {
		run = true;
		Log.i(TAG, "SpeakTimeTh --> start():" + i++);
		newThread = new Thread(speakRunnable, "通话计时");
		newThread.start();
	}

	private Runnable speakRunnable = new Runnable() {
		@Override
		public void run() {
			// Locking the shared Runnable makes a second start wait until the earlier loop has
			// ended.
			synchronized (this) {
				Message msgCur = new Message();
				Calendar mCalendar = Calendar.getInstance();
				String hour = new DecimalFormat("00").format(mCalendar
						.get(Calendar.HOUR_OF_DAY));
				String minutes = new DecimalFormat("00").format(mCalendar
						.get(Calendar.MINUTE));
				String seconds = new DecimalFormat("00").format(mCalendar
						.get(Calendar.SECOND));
				msgCur.obj = hour + ":" + minutes + ":" + seconds;
				msgCur.what = 1;
				handler.sendMessage(msgCur);
				int baseTimer = 1;
				while (run) {
					// For 3725 seconds: 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5, giving
					// "01:02:05".
					String hh = new DecimalFormat("00")
							.format(baseTimer / 3600);
					String mm = new DecimalFormat("00")
							.format((baseTimer % 3600) / 60);
					String ss = new DecimalFormat("00").format(baseTimer % 60);
					Message msg = new Message();
					msg.obj = hh + ":" + mm + ":" + ss;
					msg.what = 0;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
						// An interrupted sleep skips the increment, and the loop goes on while run
						// stays true.
						baseTimer++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public boolean isRunning() {
		return run;
	}

}
