/*
 * Holds a version constant that is kept separately from the one in ReturnValues.
 */
package com.ralvalor.idgenclient.start;

public class idgenConstants {
	//版本
	public static final String VERSION = "1.1.0";
}
