/*
 * Shared static map defaults: app id, north-up mode constant, mutable scale and angle, a default
 * x/y location, and group member codes.
 */
package com.gardafen.util;

public class CommonRes {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final int MAPMODE_MAP_NORTH = 0;
	public static int MAP_SCALE = 1;
	public static int MAP_ANGLE = 0;
	
	public static double LOCATION_X = 116.397475;
	
	public static double LOCATION_Y = 39.908649;
	
	public static final String[] PTE_GROUP_MEMBER = new String[]{"DEL","MP","BJ","NJ","GZ","SD","SC","SH","SY"};
}
