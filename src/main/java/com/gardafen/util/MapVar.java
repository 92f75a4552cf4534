/*
 * Mutable static map state: north-up mode constant, scale, angle, GPS flag and default x/y
 * location.
 */
package com.gardafen.util;

public class MapVar {
	public static final int MAPMODE_MAP_NORTH = 0;
	
	public static int MAP_SCALE = 1;
	
	public static int MAP_ANGLE = 0;
	
	public static boolean GPS_STATE = false;
	
	public static double LOCATION_X = 116.397475;
	
	public static double LOCATION_Y = 39.908649;
}
