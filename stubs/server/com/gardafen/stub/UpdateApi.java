/*
 * Stand-in of the app's update service for running here. The "appupdate" interface (order getversion,
 * appkey "android:"+package) answers {"result","version","url"} for the release given to publish(...)
 * (or "noversion"), and GET /cityctrlterminal/interface/apk/<file name> serves that APK file,
 * resuming from "Range: bytes=N-" with 206 Partial Content (416 when nothing is left).
 */
package com.gardafen.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateApi implements HttpApiServer.Api, HttpHandler {

	public static final String APK_PATH = HttpApiServer.PREFIX + "apk/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final int port;
	private volatile String appKey;
	private volatile int version;
	private volatile File apk;
	private volatile String lastRange;

	/** Serves the APK under APK_PATH of server; register this as "appupdate" too. */
	UpdateApi(HttpServer server) {
		this.port = server.getAddress().getPort();
		server.createContext(APK_PATH, this);
	}

	/** Offers apk as release versionCode of the app with this appKey ("android:"+package). */
	public synchronized void publish(String appKey, int versionCode, File apk) {
		this.appKey = appKey;
		this.version = versionCode;
		this.apk = apk;
	}

	/** The Range header of the last APK request (null if it had none). */
	public String lastRange() {
		return lastRange;
	}

	@Override
	public synchronized String handle(Map<String, String> para) {
		JsonObject reply = new JsonObject();
		if (apk == null || !"getversion".equals(para.get("order")) || !appKey.equals(para.get("appkey"))) {
			reply.addProperty("result", "noversion");
		} else {
			reply.addProperty("result", "success");
			reply.addProperty("version", String.valueOf(version));
			reply.addProperty("url", "http://127.0.0.1:" + port + APK_PATH + apk.getName());
		}
		return reply.toString();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			File f = apk;
			lastRange = ex.getRequestHeaders().getFirst("Range");
			if (f == null || !"GET".equals(ex.getRequestMethod())
					|| !ex.getRequestURI().getPath().equals(APK_PATH + f.getName())) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			long total = f.length();
			long from = 0;
			Matcher m = RANGE.matcher(lastRange == null ? "" : lastRange);
			boolean partial = m.matches();
			if (partial) {
				from = Long.parseLong(m.group(1));
				if (from >= total) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (total - 1) + "/" + total);
			}
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(partial ? 206 : 200, total - from);
			try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
				in.seek(from);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			}
		} finally {
			ex.close();
		}
	}
}
