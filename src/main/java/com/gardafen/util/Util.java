/*
 * Static helpers for a blocking HTTP POST, a resumable HTTP download, an update check and a fleet
 * position poll, plus small number and file-size checks. Every network call runs on the calling
 * thread except checkUpdate, which starts its own thread, and results go back to the caller's
 * Handler as Messages. Both POST requests send a form body of para=<json>, pass the URL through
 * server() so that a system property can redirect it, and decode the reply as GBK. getPointPos
 * fills the CarGroup singleton and caches the online count that getPubOnlineNum returns.
 */
package com.gardafen.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.gardafen.CarGroup;
import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.vo.CarGroupMember;

/**
 * 工具类：HTTP请求、数字判断、文件大小等。
 */
public class Util {

	private static final String TAG = "Util";
	/**
	 * The timeouts are in milliseconds: 10 s to connect and 20 s of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final String UPDATE_URL = "http://203.0.113.10:8080/cityctrlterminal/interface/appupdate";// 检测更新URL

	/** 私人组名称（"01".."15"），多线程读写。 */
	public static List<String> myid = new CopyOnWriteArrayList<String>();

	/**
	 * 把地址中的 "203.0.113.N:8080" 换成系统属性 gardafen.server（"host:port"）；未设置时原样返回。
	 */
	public static String server(String address) {
		String server = System.getProperty("gardafen.server");
		if (server == null || "".equals(server)) {
			return address;
		}
		// replaceFirst changes only the first matching host and port, and an address with no match
		// comes back unchanged.
		return address.replaceFirst("203\\.0\\.113\\.\\d+:8080", server);
	}

	/**
	 * POST请求。
	 * @param url 请求地址。
	 * @param charset 请求体的字符集。
	 * @param body 请求体。
	 * @return 服务器返回的字节；非200时返回null。
	 */
	public static byte[] requestHTTP$POST(String url, String charset, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			// Fixed-length streaming sends Content-Length up front instead of buffering the body
			// inside the connection, so body must not be null.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, returns null instead of
			// throwing, and the callers shown stop quietly on null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 断点续传下载到dir，完成后发送 what=1, obj=本地文件路径。
	 */
	public static void requestHTTP$GET$RANGE(String url, String dir, Handler h) {
		// The local name is the URL's last path segment, so a later call with the same URL and dir
		// finds the partial file again.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		try {
			file.getParentFile().mkdirs();
			// length() is 0 for a missing file, so the first attempt sends no Range header. With
			// 5000 bytes already on disk, the request asks for bytes=5000-.
			long done = file.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(server(url)).openConnection();
			try {
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
					// 206 续传追加；200 服务器不支持续传，从头写
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
					long copied = 0;
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						copied += n;
					}
					out.close();
					in.close();
					// For a 206 reply, Content-Length covers only the remaining range, so it is
					// compared with the bytes of this round. On a mismatch the written bytes stay
					// on disk and the next call resumes after them.
					if (conn.getContentLengthLong() >= 0 && copied != conn.getContentLengthLong()) {
						throw new IOException("下载不完整：" + copied + "/" + conn.getContentLengthLong());
					}
				} else if (code != 416) {// 416：本地文件已完整
					throw new IOException("HTTP " + code);
				}
			} finally {
				conn.disconnect();
			}
			// This is reached after a complete 200 or 206 copy, or after a 416 reply. Any
			// exception skips it, so the handler gets no message on failure.
			h.obtainMessage(1, file.getPath()).sendToTarget();
		} catch (Exception e) {
			Log.e(TAG, "下载失败，已下载" + file.length() + "字节，下次续传：" + url, e);
		}
	}

	/**
	 * 检查更新（后台线程）：向 UPDATE_URL 发送 para={"order":"getversion","appkey":appKey}，
	 * 服务器返回最新版本 {"version":versionCode,"url":安装包地址}。
	 * 发送 what=1，Bundle含"url"和"version"，obj为null（无新版本）/""（需下载）/已下载文件路径。
	 */
	public static void checkUpdate(final String appKey, final Context context, final Handler h) {
		// The POST blocks, so it runs on a new named thread, and the result reaches the caller
		// only through h.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String para = "para=" + new JSONObject().put("order", "getversion").put("appkey", appKey);
					byte[] reply = requestHTTP$POST(server(UPDATE_URL), "UTF-8", para.getBytes("UTF-8"));
					if (reply == null) {
						return;
					}
					JSONObject json = new JSONObject(new String(reply, "GBK"));
					String version = json.optString("version");
					String url = json.optString("url");
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					String path = null;// 无新版本
					// An update needs a digits-only version above the installed versionCode and a
					// non-empty url. Version "12" against versionCode 11 qualifies, while "12a" or
					// an empty url does not. A digit string too long for an int makes parseInt
					// throw, and the catch then logs it with no message sent.
					if (isNumeric(version) && !"".equals(url) && Integer.parseInt(version) > installed) {
						File apk = new File(Device.getInstance().getInitPath() + "/update/",
								url.substring(url.lastIndexOf('/') + 1));
						String saved = context.getSharedPreferences("CoreActivity", Context.MODE_PRIVATE)
								.getString("newVersion", "");
						// 该版本已下载完成则直接安装，否则（含未下完的文件）下载
						path = version.equals(saved) && apk.isFile() ? apk.getPath() : "";
					}
					// This message is also sent when there is no update, with obj null, so the
					// handler still gets the url and version from the reply.
					Message msg = h.obtainMessage(1, path);
					Bundle data = new Bundle();
					data.putString("url", url);
					data.putString("version", version);
					msg.setData(data);
					msg.sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, "检测更新失败", e);
				}
			}
		}, "检测更新").start();
	}

	private static final String POSITION_URL = "http://203.0.113.10:8080/cityctrlterminal/interface/position";// 车队位置URL
	/**
	 * The field is volatile because it is written by whichever thread runs getPointPos and read
	 * from other threads.
	 */
	private static volatile int pubOnlineNum;// 最近一次位置更新带回的在线人数

	/**
	 * 获取车队成员位置（调用线程上阻塞）：向 POSITION_URL 发送 para={"order":"getpointpos","userid":用户ID}，
	 * 服务器返回 {"result":"success","name":车队名,"talkid":对讲ID,"count":在线人数,"members":[{"self","leader",
	 * "x","y","direction","speed","callnumber","gps","phone"}]}（值均为字符串）。
	 * 填入CarGroup后发送 what=200, arg1=本车方向。
	 */
	public static void getPointPos(Handler h) {
		try {
			String para = "para=" + new JSONObject().put("order", "getpointpos").put("userid", User.getInstance().getUserId());
			byte[] reply = requestHTTP$POST(server(POSITION_URL), "UTF-8", para.getBytes("UTF-8"));
			if (reply == null) {
				return;
			}
			JSONObject json = new JSONObject(new String(reply, "GBK"));
			// getString throws when result is missing, and the catch logs that; any other value
			// returns quietly.
			if (!"success".equals(json.getString("result"))) {
				return;
			}
			JSONArray array = json.getJSONArray("members");
			List<CarGroupMember> members = new ArrayList<CarGroupMember>();
			int direction = 0;
			// The whole list is built before CarGroup is touched, so a malformed member aborts the
			// update and leaves the previous group data in place.
			for (int i = 0; i < array.length(); i++) {
				JSONObject m = array.getJSONObject(i);
				CarGroupMember member = new CarGroupMember("1".equals(m.getString("self")),
						"1".equals(m.getString("leader")), m.getString("x"), m.getString("y"), m.getString("direction"),
						m.getString("speed"), m.getString("callnumber"), m.getString("gps"), m.getString("phone"));
				// If no member is flagged as self, direction stays 0; if several are, the last one
				// wins.
				if (member.isSelf()) {
					direction = member.getDirection();
				}
				members.add(member);
			}
			// The fields are set in the order name, talk ID, members, count. An exception part-way
			// leaves the earlier fields updated and sends no message.
			CarGroup carGroup = CarGroup.getInstance();
			carGroup.setName(json.getString("name"));
			carGroup.setTalkID(json.getInt("talkid"));
			carGroup.setMemberList(members);// 整体替换，UI线程遍历的旧列表不变
			pubOnlineNum = json.getInt("count");
			h.obtainMessage(200, direction, 0).sendToTarget();
		} catch (Exception e) {
			Log.e(TAG, "获取车队位置失败", e);
		}
	}

	/**
	 * 在线人数（不可阻塞UI线程）：最近一次位置更新带回的值，未取到时为0。
	 */
	public static int getPubOnlineNum() {
		return pubOnlineNum;
	}

	/**
	 * 是否全为数字。
	 */
	public static boolean isNumeric(String str) {
		// Null and empty strings are not numeric. Only ASCII 0-9 count, so "-1", "1.5" and " 7"
		// are all rejected.
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 文件或目录（递归）的字节数。
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// A folder holding a 10-byte file and a subfolder with 5 bytes gives 15.
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * 打印当前调用栈。
	 */
	public static void printStackTrace() {
		Log.d(TAG, Log.getStackTraceString(new Throwable("stack")));
	}
}
