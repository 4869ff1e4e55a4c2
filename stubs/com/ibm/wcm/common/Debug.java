/*
 * Stand-in for com.ibm.wcm.common.Debug of IBM's WebSphere Commerce libraries.
 * Only print(String) is called: debug output, silent unless the system property
 * com.ibm.wcm.common.Debug is true.
 */
package com.ibm.wcm.common;

/**
 * Debug output.
 */
public class Debug {

	/**
	 * Prints a line when debugging is switched on.
	 *
	 * @param aText the line
	 */
	public static void print(String aText) {
		if (Boolean.getBoolean("com.ibm.wcm.common.Debug")) {
			System.out.println(aText);
		}
	}
}
