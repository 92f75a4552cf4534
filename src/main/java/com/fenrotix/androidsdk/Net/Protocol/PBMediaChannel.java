/*
 * Maps channels to their wire byte values; forValue returns null for a value with no constant,
 * such as 3.
 */
package com.fenrotix.androidsdk.Net.Protocol;

public enum PBMediaChannel
{
	  Live(1),   
	  Call(2),    
	  Talk(7);
	private int intValue;
	private static java.util.HashMap<Integer, PBMediaChannel> mappings;
	/**
	 * Created lazily because enum constructors run before static initializers, so the first
	 * constructor must create the map before registering itself.
	 */
	private static synchronized java.util.HashMap<Integer, PBMediaChannel> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, PBMediaChannel>();
		}
		return mappings;
	}

	private PBMediaChannel(int value)
	{
		intValue = value;
		PBMediaChannel.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static PBMediaChannel forValue(int value)
	{
		return getMappings().get(value);
	}
}
