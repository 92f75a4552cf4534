/*
 * One instance per process picks a log folder under the device init path, or under the app's files
 * folder if that path is null. start launches a logcat process and a thread that copies its output
 * into a file named by the start time; stop destroys the process, which ends the copy thread's
 * reads and so closes the file.
 */
package com.gardafen.log;

import android.content.Context;
import android.util.Log;

import com.gardafen.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本应用的日志（logcat）保存到应用目录下的 log/ 文件夹中
 */
public class LogcatHelper {
	private static final String TAG = "LogcatHelper";
	private static LogcatHelper instance = null;
	private final File dir;
	private Process process;

	private LogcatHelper(Context context) {
		String initPath = Device.getInstance().getInitPath();
		dir = new File(initPath != null ? initPath : context.getFilesDir().getPath(), "log");
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		// The context passed on the first call fixes the folder; later contexts are ignored.
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	/** 开始保存日志（已在保存时不重复启动） */
	public synchronized void start() {
		if (process != null) {
			return;
		}
		dir.mkdirs();
		// Names have one-second resolution: two starts within the same second share a file, which
		// is opened for append.
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		try {
			// 应用只能读到自己进程的日志
			process = new ProcessBuilder("logcat", "-v", "time").redirectErrorStream(true).start();
			final InputStream in = process.getInputStream();
			final OutputStream out = new FileOutputStream(new File(dir, "logcat-" + name + ".log"), true);
			new Thread("LogcatHelper") {
				public void run() {
					byte[] buf = new byte[4096];
					try {
						// Flushing after each chunk keeps the file current if the app dies
						// mid-run.
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							out.flush();
						}
					} catch (IOException e) {
						// 进程已结束
					} finally {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}.start();
		} catch (IOException e) {
			Log.e(TAG, "logcat: " + e);
			// Resetting lets a later start try again.
			process = null;
		}
	}

	/** 停止保存日志 */
	public synchronized void stop() {
		if (process != null) {
			process.destroy();
			// Cleared so a later start opens a new process and a new file.
			process = null;
		}
	}
}
