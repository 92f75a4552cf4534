/*
 * Base for the request classes. It holds the endpoint URLs, posts a "name=value" parameter with
 * its value URL-encoded, and decodes the reply bytes into a string. parseJsonToMap turns a
 * URL-encoded JSON object into a string map.
 */
package com.gardafen.netreq;

import com.gardafen.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 描述：与服务器交互的HTTP请求父类。
 */
public class HTTPRequest {

	/**
	 * All three request classes shown here post to LOGIN_REQ_URL and pick the operation with the
	 * "order" field.
	 */
	protected static final String LOGIN_REQ_URL = "http://203.0.113.10:8080/cityctrlterminal/interface/appuserlogin";//用户登录URL
	protected static final String PTE_REQ_URL = "http://203.0.113.10:8080/cityctrlterminal/interface/privategroup";//私人组呼URL
	protected static final String PUB_REQ_URL = "http://203.0.113.10:8080/cityctrlterminal/interface/terminalsetting";//公共设置URL
	
	/**
	 * 发送HTTP请求。
	 * @param url 请求地址。
	 * @param param 请求参数。
	 * @return 服务器的返回值。
	 * @throws Exception
	 * @throws SocketTimeoutException
	 */
	protected String sendHTTPRequest(String url, String param) throws Exception, SocketTimeoutException {
		// Only the text after the first '=' is encoded. For example, para={"a":"b"} becomes
		// para=%7B%22a%22%3A%22b%22%7D. Without '=', eq is -1 and the whole string is encoded.
		int eq = param.indexOf('=');
		param = param.substring(0, eq + 1) + URLEncoder.encode(param.substring(eq + 1), "UTF-8");
		byte[] result = Util.requestHTTP$POST(Util.server(url), "UTF-8", param.getBytes());
		String res = null;
		if (null != result) {
			// The request goes out as UTF-8, but the reply is decoded as GBK. A null byte result
			// returns null, which callers forward as msg.obj.
			res = new String(result, "GBK");
		}
		return res;
	}
	
	@SuppressWarnings("unchecked")
	protected static Map<String, String> parseJsonToMap(String jsonStr) throws Exception {
		Gson gson = new GsonBuilder().create();
		// The input is URL-decoded first, then parsed as a JSON object whose values are read as
		// strings.
		return gson.fromJson(URLDecoder.decode(jsonStr), new TypeToken<Map<String, String>>(){}.getType());
	}
}
