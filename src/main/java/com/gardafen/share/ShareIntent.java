/*
 * Builds one plain-text send intent from three string resources and aims it at a given package,
 * and at one screen of it when a class name is given. It starts the matching activity, or shows a
 * short toast naming the app when none is installed.
 */
package com.gardafen.share;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gardafen.intercom.R;

/**
 * 把应用的分享文字和链接交给指定的应用（微信、QQ、微博）发送
 */
class ShareIntent {

	/**
	 * @param pkg 目标应用包名
	 * @param cls 目标界面类名（可为null，由目标应用选择）
	 * @param appName 未安装时提示的应用名
	 */
	static void send(Context context, String pkg, String cls, String appName) {
		// The title, description and link are joined with newlines, and the title also goes alone
		// into the subject extra.
		String text = context.getString(R.string.share_title) + "\n"
				+ context.getString(R.string.share_description) + "\n"
				+ context.getString(R.string.share_url);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(pkg);
		if (cls != null) {
			intent.setClassName(pkg, cls);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null result means nothing installed can take the intent, and starting it anyway would
		// throw ActivityNotFoundException.
		if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {// resolveActivity不查显式组件是否已安装
			Toast.makeText(context, "未安装" + appName, Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}
}
