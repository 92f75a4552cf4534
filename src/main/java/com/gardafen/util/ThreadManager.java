/*
 * Returns a new handler bound to the main looper on each call.
 */
package com.gardafen.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具：把任务投递到主线程
 */
public class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
