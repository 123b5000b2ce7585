/*
 * Holds the version string 0.0.3 as a single public constant.
 */
package com.ralvalor.rc.start;

/**
 * 系统版本
 */
public class Version {
	public static final String VERSION = "0.0.3";
}
