package com.fenrotix.androidsdk.Net.Protocol;

/**
 * Packet kind byte of the header. None (0) is the default of a packet not yet filled.
 */
public enum PacketType 
{
    None(0),
    Signal(1),
    Media(2);
    private int intValue;
    private static java.util.HashMap<Integer, PacketType> mappings;
    /**
     * Lazy because each constant registers itself from its constructor, before static initializers
     * run.
     */
    private synchronized static java.util.HashMap<Integer, PacketType> getMappings() 
    {
    	if(mappings == null)
    	{
    		mappings = new java.util.HashMap<Integer, PacketType>();
    	}
    	return mappings;
    }

    private PacketType(int value) 
    {
        intValue = value;
        PacketType.getMappings().put(value, this);
    }
    
    public int getValue()
    {
    	return intValue;
    }
    
    public static PacketType forValue(int value)
    {
    	// Returns null for unknown values.
    	return getMappings().get(value);
    }
}
