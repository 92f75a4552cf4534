/*
 * Sends console prints to the Android debug log with the tag unchanged; String.valueOf turns a
 * null message into "null".
 */
package com.fenrotix.androidsdk.Base;

import SolbeMex.Utility.Console;

import android.util.Log;

public class AndroidConsole implements Console.IConsolePrint {
	@Override
	public void print(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
