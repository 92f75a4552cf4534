/*
 * A stand-in of the voice SDK's servers for running here: the SOAP 1.1 web service at POST /Interface.asmx
 * (Test, GetTalkInfo, GetTalkServerList) and the TCP talk server it names (TalkServer), both on loopback.
 * Each <MethodResult> holds the JSON of a ResultMessage, as the SDK's WebServiceInterface reads it.
 *
 * As a process: java -cp <test class path> com.gardafen.stub.VoiceServer [soapPort [talkPort [talkId ...]]]
 */
package com.gardafen.stub;

import SolbeMex.Utility.JSONHelper;

import com.fenrotix.androidsdk.Model.ResultMessage;
import com.fenrotix.androidsdk.Model.WSModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class VoiceServer {
	private final HttpServer http;
	private final TalkServer talk;

	private VoiceServer(int soapPort, int talkPort) throws IOException {
		talk = new TalkServer(talkPort);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), soapPort), 0);
		http.createContext("/Interface.asmx", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "soap");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts both servers; port 0 picks a free one. */
	public static VoiceServer start(int soapPort, int talkPort) throws IOException {
		return new VoiceServer(soapPort, talkPort);
	}

	public int soapPort() {
		return http.getAddress().getPort();
	}

	public int talkPort() {
		return talk.port();
	}

	public void open(int... talkIds) {
		for (int id : talkIds) talk.open(id);
	}

	/** The members of a talk channel: user id → account. */
	public Map<Integer, String> members(int talkId) {
		return talk.members(talkId);
	}

	public void stop() throws IOException {
		http.stop(0);
		talk.close();
	}

	public static void main(String[] args) throws Exception {
		VoiceServer vs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		for (int i = 2; i < args.length; i++) vs.open(Integer.parseInt(args[i]));
		System.out.println("web service http://127.0.0.1:" + vs.soapPort() + "/Interface.asmx, talk server 127.0.0.1:"
				+ vs.talkPort() + "; -Dgardafen.server=127.0.0.1:" + vs.soapPort());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element call = firstElement(dbf.newDocumentBuilder().parse(ex.getRequestBody())
					.getElementsByTagNameNS("*", "Body").item(0));
			String method = call.getLocalName();
			body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
					+ xml(JSONHelper.toJSON(call(method, call))) + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] bs = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bs.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bs);
		}
	}

	private ResultMessage call(String method, Element call) {
		switch (method) {
		case "Test":
			return new ResultMessage(true, "OK");
		case "GetTalkServerList":
			return new ResultMessage(true, null, Collections.singletonList(server()));
		case "GetTalkInfo":
			int talkId = Integer.parseInt(call.getElementsByTagNameNS("*", "talkId").item(0).getTextContent().trim());
			if (!talk.isOpen(talkId)) return new ResultMessage(false, "对讲通道未开通");
			WSModel.TalkInfo ti = new WSModel.TalkInfo();
			ti.ID = talkId;
			ti.Name = String.valueOf(talkId);
			ti.Server = server();
			return new ResultMessage(true, null, ti);
		default:
			throw new IllegalArgumentException("unknown method " + method);
		}
	}

	private WSModel.TalkServerInfo server() {
		WSModel.TalkServerInfo si = new WSModel.TalkServerInfo();
		si.IP = "127.0.0.1";
		si.Port = talk.port();
		si.Runing = true;
		return si;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
