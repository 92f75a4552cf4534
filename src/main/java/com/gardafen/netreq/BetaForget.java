/*
 * Sends a password-change request on a background thread and reports through the caller's Handler:
 * the message has what = 1, and obj is the server's reply text or, on a caught failure, the simple
 * name of the exception type.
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

public class BetaForget extends HTTPRequest {

	private static BetaForget thisObject;

	private BetaForget() {
	}

	/**
	 * 获取BetaForget对象。
	 * 
	 * @return 获取到的BetaForget对象。
	 */
	public static BetaForget getInstance() {
		return thisObject == null ? new BetaForget() : thisObject;
	}

	/**
	 * 修改密码。
	 * 
	 * @param phoneNum
	 *            电话号码。
	 * @param pwd
	 *            修改后的密码。
	 * @param code
	 *            验证码。
	 * @param callback
	 *            结果返回时的回调。
	 */

	public void forgetPW(final String phoneNum, final String pwd,
			final String code, final Handler callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					// The request is a JSON object with keys order, phone, password and pin, sent
					// as the para field of a form body to LOGIN_REQ_URL.
					Map<String, String> jsonMap = new HashMap<String, String>();
					jsonMap.put("order", "updpwd");
					jsonMap.put("phone", phoneNum);
					jsonMap.put("password", pwd);
					jsonMap.put("pin", code);
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					String param = "para=" + gson.toJson(jsonMap);
					String res = sendHTTPRequest(LOGIN_REQ_URL, param);
					msg.obj = res;
				} catch (ConnectException e) {
					// ConnectException and SocketTimeoutException must be caught before Exception;
					// the callback can tell the three cases apart by comparing obj with these
					// names.
					msg.obj = ConnectException.class.getSimpleName();
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					msg.obj = SocketTimeoutException.class.getSimpleName();
					e.printStackTrace();
				} catch (Exception e) {
					msg.obj = Exception.class.getSimpleName();
					e.printStackTrace();
				}
				// Sent after success or after any caught exception, so each call yields one
				// message, handled on the Handler's own thread.
				callback.sendMessage(msg);
			}
		}, "找回密码");
		thread.start();
	}
}
