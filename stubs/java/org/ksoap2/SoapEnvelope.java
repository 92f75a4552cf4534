// Stand-in of the ksoap2-android library (org.ksoap2) for running here: only the members the app calls.
package org.ksoap2;

/**
 * SOAP envelope version constants and the envelope namespaces.
 */
public class SoapEnvelope
{
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version)
	{
		this.version = version;
	}
}
