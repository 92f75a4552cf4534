/*
 * Reports an uncaught exception by logging it, raising the TH throw event and showing a toast,
 * then hands it to the default handler that existed when this object was built.
 */
package com.fenrotix.androidsdk.Base;

import SolbeMex.Utility.TH;

import android.annotation.SuppressLint;

import com.fenrotix.androidsdk.App.App;
import com.fenrotix.androidsdk.Module.CLLog;

@SuppressLint("NewApi")
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler{
	private Thread.UncaughtExceptionHandler handler;
	public ThreadExceptionHandler(){
		handler = Thread.getDefaultUncaughtExceptionHandler();
	}
	private Throwable _lastEx=null;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Compares by identity, so the same throwable is reported only once but is still passed
		// on.
		if(_lastEx!=ex){
			_lastEx=ex;
			CLLog.Error("------------未处理的异常-----------", ex);
			TH.Throw(ex);
			App.Notice("发生未处理异常:"+ex.getMessage());
		}
		if(handler!=null)
			handler.uncaughtException(thread, ex);
	}
}
