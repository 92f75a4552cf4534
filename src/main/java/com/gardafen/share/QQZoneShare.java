/*
 * Sends the app's shared title, description and link to one fixed app package, leaving that app to
 * choose the receiving screen.
 */
package com.gardafen.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * QQ分享
 */
public class QQZoneShare {

	/**
	 * @param params 附加的分享参数（可为null）
	 */
	public QQZoneShare(Activity activity, Bundle params) {
	}

	public void sendToQQ(Activity activity) {
		ShareIntent.send(activity, "com.tencent.mobileqq", null, "QQ");
	}
}
