/*
 * Holds two constant strings and a mutable static integer starting at -1.
 */
package com.common;

public class Config {

	public final static String APP_KEY = "YOUR_APP_KEY";
	public final static String APP_SECRET = "YOUR_APP_SECRET";
	public static int SMSTEMPLATEID = -1;

}
