/*
 * Marks whether a media body carries a whole frame (Complete, 0) or a piece of one (First, Mid,
 * End); forValue returns null for other values.
 */
package com.fenrotix.androidsdk.Net.Protocol;

public enum PBMediaPart
{
	Complete(0), 
	First(1), 
	Mid(2), 
	End(3);

	private int intValue;
	private static java.util.HashMap<Integer, PBMediaPart> mappings;

	private static synchronized java.util.HashMap<Integer, PBMediaPart> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, PBMediaPart>();
		}
		return mappings;
	}

	/**
	 * Registers each constant under its value so forValue can look it up.
	 */
	private PBMediaPart(int value)
	{
		intValue = value;
		PBMediaPart.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static PBMediaPart forValue(int value)
	{
		return getMappings().get(value);
	}
}
