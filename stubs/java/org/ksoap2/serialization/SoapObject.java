// Stand-in of the ksoap2-android library (org.ksoap2) for running here: only the members the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP request element: namespace, method name and its named parameters in the order added.
 */
public class SoapObject
{
	final String namespace;
	final String name;
	final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value)
	{
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}
