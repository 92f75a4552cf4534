/*
 * Writes errors with their stack traces to the Android log under the tag CLLog; valueOf turns a
 * null message into the text null.
 */
package com.fenrotix.androidsdk.Module;

import android.util.Log;

/**
 * SDK error log.
 */
public class CLLog
{
	private static final String TAG = "CLLog";

	public static void Error(Throwable e)
	{
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void Error(String msg, Throwable e)
	{
		Log.e(TAG, msg, e);
	}
}
