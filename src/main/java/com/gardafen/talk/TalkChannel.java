/*
 * Keeps one shared instance, created with the handler from the first getInstance call; later calls
 * return it and ignore their handler.
 */
package com.gardafen.talk;

import android.os.Handler;

public class TalkChannel {
	private static TalkChannel thisObject;
	private Handler callbackHandler;
	
	private TalkChannel(Handler handler){
		this.callbackHandler = handler;
	}
	
	public static TalkChannel getInstance(Handler handler){
		if(thisObject == null){
			thisObject = new TalkChannel(handler);
		}
		return thisObject;
	}
	
	public void pubToPte(){
		
	}
}
