/*
 * Stand-in of the app's HTTP API for running here: serves POST /cityctrlterminal/interface/<name>
 * on a loopback port. Each <name> is handled by a registered Api (appuserlogin: AccountApi), all
 * sharing one Accounts state. The same port serves the voice web service (VoiceServer), so that one
 * -Dgardafen.server=127.0.0.1:<port> points the app at both. Start (port 0 = ephemeral; see main):
 * java -cp <test class path> [-Dtalk.port=N] [-Dtalk.open=6101,6102] com.gardafen.stub.HttpApiServer
 *     [port] [accounts-file] [appkey versionCode apk-file]
 */
package com.gardafen.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpApiServer {

	/** One interface of the API: answers the "para" JSON of a request with the reply body. */
	public interface Api {
		String handle(Map<String, String> para);
	}

	public static final String PREFIX = "/cityctrlterminal/interface/";

	private final Accounts accounts = new Accounts();
	private final Map<String, Api> apis = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final UpdateApi update;
	private final VoiceServer voice;

	/**
	 * Binds 127.0.0.1:port with every interface of the API and the voice web service, whose talk server
	 * takes 127.0.0.1:talkPort (0 = ephemeral).
	 */
	public HttpApiServer(int port, int talkPort) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		voice = new VoiceServer(server, talkPort);
		server.createContext(PREFIX, this::serve);
		register("appupdate", update = new UpdateApi(server));
		register("appuserlogin", new AccountApi(accounts));
		register("privategroup", new GroupApi(accounts, voice));
		register("position", new PositionApi(accounts, voice));
	}

	public void register(String name, Api api) {
		apis.put(name, api);
	}

	public Accounts accounts() {
		return accounts;
	}

	public UpdateApi update() {
		return update;
	}

	public VoiceServer voice() {
		return voice;
	}

	public HttpApiServer start() {
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() throws IOException {
		server.stop(0);
		voice.stop();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Api api = apis.get(ex.getRequestURI().getPath().substring(PREFIX.length()));
			if (api == null || !"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			// A form body: "para=" + the URL-encoded JSON.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!body.startsWith("para=")) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			Map<String, String> para = new Gson().fromJson(URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8),
					new TypeToken<Map<String, String>>() {}.getType());
			byte[] reply = ascii(api.handle(para)).getBytes(StandardCharsets.US_ASCII);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The client decodes replies as GBK: send ASCII only, other characters as JSON \\uXXXX escapes. */
	static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c < 128) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/** A reply's JSON object of key/value pairs. */
	static Map<String, String> pairs(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * args: [port] [accounts-file]. Each line of the file: name password phone callnumber [usertype],
	 * whitespace-separated; usertype defaults to normaluser; '#' starts a comment.
	 * [appkey versionCode apk-file]: the release the update check offers (UpdateApi.publish).
	 * -Dtalk.port: the talk server's port (default 0 = ephemeral); -Dtalk.open: the talk channels to open, comma-separated.
	 */
	public static void main(String[] args) throws IOException {
		HttpApiServer s = new HttpApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, Integer.getInteger("talk.port", 0));
		for (String id : System.getProperty("talk.open", "").split(",")) {
			if (!id.isEmpty()) {
				s.voice().open(Integer.parseInt(id));
			}
		}
		if (args.length > 1) {
			for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
				String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
				if (f.length >= 4) {
					s.accounts().add(f[0], f[1], f[2], f[3], f.length > 4 ? f[4] : Accounts.NORMAL);
				}
			}
		}
		if (args.length > 4) {
			s.update().publish(args[2], Integer.parseInt(args[3]), new java.io.File(args[4]));
		}
		s.start();
		System.out.println("HTTP API and voice web service stand-in on 127.0.0.1:" + s.port() + ", talk server 127.0.0.1:"
				+ s.voice().talkPort() + " (run the app with -Dgardafen.server=127.0.0.1:" + s.port() + ")");
	}
}
