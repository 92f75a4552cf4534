// Stand-in of the ksoap2-android library (org.ksoap2) for running here: only the members the app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Posts a SOAP 1.1 request over HTTP and parses the result element of the response.
 */
public class AndroidHttpTransport
{
	private final String url;

	public AndroidHttpTransport(String url)
	{
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException
	{
		byte[] req = envelope.toRequestXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		byte[] resp;
		try
		{
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setFixedLengthStreamingMode(req.length);
			try (OutputStream os = conn.getOutputStream())
			{
				os.write(req);
			}
			int code = conn.getResponseCode();
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null)
				throw new IOException("HTTP " + code);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InputStream in = is)
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					bos.write(buf, 0, n);
			}
			resp = bos.toByteArray();
		}
		finally
		{
			conn.disconnect();
		}
		// Unlike ksoap2, whose getResponse gives a SoapPrimitive or SoapObject and throws a fault
		// as a SoapFault, this stub stores only the result element's text as a String. A fault is
		// thrown here from call as a plain IOException.
		envelope.setResponse(parse(resp));
	}

	/**
	 * Body → method response → its first element (the result): that element's text. A SOAP fault
	 * throws with its faultstring.
	 */
	private static String parse(byte[] xml) throws IOException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		}
		catch (Exception ex)
		{
			throw new IOException("SOAP响应无法解析", ex);
		}
		Element body = (Element) doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		Element resp = firstElement(body);
		if (resp == null)
			throw new IOException("SOAP响应为空");
		if ("Fault".equals(resp.getLocalName()))
		{
			Node fs = resp.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP Fault: " + (fs == null ? "" : fs.getTextContent()));
		}
		Element result = firstElement(resp);
		return result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Node parent)
	{
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}
}
