// Stand-in of the ksoap2-android library (org.ksoap2) for running here: only the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Writes the request envelope and holds the parsed result of the call.
 */
public class SoapSerializationEnvelope extends SoapEnvelope
{
	// parameters qualified with the method's namespace, as ASP.NET services expect
	public boolean dotNet = false;

	private SoapObject _out;
	private Object _response;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(SoapObject so)
	{
		_out = so;
	}

	/**
	 * The text of the response's result element (null for an empty result).
	 */
	public Object getResponse()
	{
		return _response;
	}

	public void setResponse(Object response)
	{
		_response = response;
	}

	public String toRequestXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">");
		sb.append("<soap:Body>");
		String tag = dotNet ? _out.name : "n0:" + _out.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(_out.namespace)).append("\">");
		for (String[] p : _out.properties)
		{
			if (p[1] == null)
				sb.append('<').append(p[0]).append(" xsi:nil=\"true\"/>");
			else
				sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
