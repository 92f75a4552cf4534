/*
 * Holds one mutable static protocol string, GROUP_CHECK, shared app-wide.
 */
package com.gardafen.util;

public class Protocol {
	public static String GROUP_CHECK = "040$24";
}
