/*
 * Holds a version string and the numeric codes placed in Thrift replies: 200 and 201 mean success,
 * and 550 to 553 mean failures.
 */
package com.ralvalor.idgenclient.common;

public class ReturnValues {
	/**
	 * 版本号
	 */
	public static final String VERSION = "1.0.0";
	/**
	 * thrift返回码定义
	 */
	public static int SUCCESS = 200;
	public static int SUC_PARTIAL = 201;
	public static int SERVER_UNWORKING = 550;
	public static int NO_CONTENT = 551;
	public static int PARAMETER_ERROR = 552;
	public static int INNER_ERROR = 553;
}
