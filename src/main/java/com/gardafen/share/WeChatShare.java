/*
 * Shares the text to one fixed app, opening its timeline screen when scene is 1 and its chat-share
 * screen for any other value, including 0.
 */
package com.gardafen.share;

import android.content.Context;

/**
 * 微信分享：0 发送给朋友，1 分享到朋友圈
 */
public class WeChatShare {
	private Context context;

	public WeChatShare(Context context) {
		this.context = context;
	}

	public void wechatShare(int scene) {
		ShareIntent.send(context, "com.tencent.mm",
				scene == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI",
				"微信");
	}
}
