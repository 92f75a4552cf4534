/*
 * Sends a login request on a new thread. It builds {"order":"login","username","password"} as
 * JSON, prefixes it with "para=" and posts it through sendHTTPRequest to LOGIN_REQ_URL. The
 * callback then receives a message with what 0 and obj set to the reply (null if no body came
 * back) or to the simple name of the caught exception class.
 */
package com.gardafen.netreq;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：Beta版登陆。
 */
public class BetaLogin extends HTTPRequest {

	private static BetaLogin thisObject;
	
	private BetaLogin() {
		
	}

	public static BetaLogin getInstance() {
		return thisObject == null ? new BetaLogin() : thisObject;
	}
	
	/**
	 * Beta版登陆。
	 * @param name 用户名。
	 * @param pwd 密码。
	 * @param callback 登陆结果返回时的回调。
	 */
	public void login(final String name,final String pwd, final Handler callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					Map<String, String> jsonMap = new HashMap<String, String>();
					jsonMap.put("order", "login");
					jsonMap.put("username", name);
					jsonMap.put("password", pwd);
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					String param = "para=" + gson.toJson(jsonMap);
					String res = sendHTTPRequest(LOGIN_REQ_URL, param);
					msg.obj = res;
				} catch (ConnectException e) {
					msg.obj = ConnectException.class.getSimpleName();
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					msg.obj = SocketTimeoutException.class.getSimpleName();
					e.printStackTrace();
				} catch (Exception e) {
					msg.obj = Exception.class.getSimpleName();
					e.printStackTrace();
				}
				// Sent from the worker thread; handleMessage runs on the thread that owns the
				// callback's looper.
				callback.sendMessage(msg);
			}
		}, "Beta用户登录");
		thread.start();
	}
}
