/*
 * A stand-in of the voice SDK's servers for running here: the SOAP 1.1 web service at POST /Interface.asmx
 * (Test, GetTalkInfo, GetTalkServerList) and the TCP talk server it names (TalkServer), both on loopback.
 * Each <MethodResult> holds the JSON of a ResultMessage, as the SDK's WebServiceInterface reads it.
 *
 * It runs inside HttpApiServer, on the API's HTTP server (HttpApiServer.voice()); start it from there.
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
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class VoiceServer {
	private final TalkServer talk;

	/** Serves the web service on http, naming a talk server on loopback talkPort (0 picks a free one). */
	VoiceServer(HttpServer http, int talkPort) throws IOException {
		talk = new TalkServer(talkPort);
		http.createContext("/Interface.asmx", this::handle);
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

	void stop() throws IOException {
		talk.close();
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
