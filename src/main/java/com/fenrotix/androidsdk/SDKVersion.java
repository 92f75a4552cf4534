/*
 * Holds the SDK version string that SDKInterface.GetVersion returns.
 */
package com.fenrotix.androidsdk;

/**
 * SDK版本定义
 */
public class SDKVersion
{
	public static String Version = "2015.7.12.1025";
	
}
