/*
 * Distinguishes requests, acknowledgements and one-way messages; PBSignal stores the value in a
 * byte and toString maps it back with forValue, which returns null for unknown values.
 */
package com.fenrotix.androidsdk.Net.Protocol;

public enum PBSignalType 
{
    REQ(1),
    ACK(2), 
    MSG(3);
    private int intValue;
    private static java.util.HashMap<Integer, PBSignalType> mappings;
    /**
     * Lazily created because constructors run before any static initializer.
     */
    private synchronized static java.util.HashMap<Integer, PBSignalType> getMappings() 
    {
    	if(mappings == null)
    	{
    		mappings = new java.util.HashMap<Integer, PBSignalType>();
    	}
    	return mappings;
    }

    private PBSignalType(int value) 
    {
        intValue = value;
        PBSignalType.getMappings().put(value, this);
    }
    
    public int getValue()
    {
    	return intValue;
    }
    
    public static PBSignalType forValue(int value)
    {
    	return getMappings().get(value);
    }
}
