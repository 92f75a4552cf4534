/*
 * Sends code requests and registrations, each on its own new thread, posting "para=" plus a JSON
 * map to LOGIN_REQ_URL. The "order" field in that map tells the server which operation to run.
 * Each result reaches the caller's Handler as msg.obj, holding the reply, null, or the simple name
 * of the caught exception class. getAuthCode uses what 0 and regist uses what 1, so one Handler
 * can serve both.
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
 * 描述：Beta版注册。
 */
public class BetaRegist extends HTTPRequest {

	private static BetaRegist thisObject;

	private BetaRegist() {
		
	}

	public static BetaRegist getInstance() {
		return thisObject == null ? new BetaRegist() : thisObject;
	}

	/**
	 * 获取验证码。
	 * @param phoneNum 手机号码。
	 * @param callback 请求结果返回时的回调。
	 * @param flag 1：注册。2：找回密码。
	 */
	public void getAuthCode(final String phoneNum,final Handler callback, final int flag) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					Map<String, String> jsonMap = new HashMap<String, String>();
					// Flag 1 maps to order "getpin" and flag 2 to "updpwdpin"; any other value
					// falls back to "getpin". ForGetPSW passes 2.
					if (flag == 1) {
						
						jsonMap.put("order", "getpin");
						
					} else if (flag == 2) {
						jsonMap.put("order", "updpwdpin");
					} else {
						jsonMap.put("order", "getpin");
					}
					
					// The phone number is sent as given; any format check is the caller's job.
					jsonMap.put("phone", phoneNum);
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
				callback.sendMessage(msg);
			}
		}, "获取验证码");
		thread.start();
	}
	
	/**
	 * 提交注册信息。
	 * @param name 用户名。
	 * @param pwd 密码。
	 * @param phoneNum 手机号码。
	 * @param callback 请求结果返回时的回调。
	 */
	public void regist(final String name,final String pwd,
			final String phoneNum,final Handler callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// what 1 separates a registration reply from a code reply (what 0) on a shared
				// Handler.
				msg.what = 1;
				try {
					Map<String, String> jsonMap = new HashMap<String, String>();
					jsonMap.put("order", "regist");
					jsonMap.put("username", name);
					jsonMap.put("password", pwd);
					jsonMap.put("phone", phoneNum);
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
				callback.sendMessage(msg);
			}
		}, "提交注册");
		thread.start();
	}
}
