/*
 * Sends the shared text to one fixed app package and lets that app pick the screen.
 */
package com.gardafen.share;

import android.app.Activity;

/**
 * 新浪微博分享
 */
public class WeiBoShare {

	public WeiBoShare(Activity activity) {
	}

	public void weiboToShare(Activity activity) {
		ShareIntent.send(activity, "com.sina.weibo", null, "微博");
	}
}
