/*
 * Holds integer result codes, 200 and 201 for success and 550 upward for failures, compared
 * against RPC results such as the echo check.
 */
package com.ralvalor.atp.uic.common;

public class ReturnValues {
	public static final String VERSION = "1.0.0";

	public static int SUCCESS = 200;
	public static int SUC_PARTIAL = 201;
	public static int SERVER_UNWORKING = 550;
	public static int NO_CONTENT = 551;
	public static int PARAMETER_ERROR = 552;
	public static int INNER_ERROR = 553;
	public static int REQUEST_TOOFAST = 554;
	public static int QUEUE_INSERT_ERROR = 556;
}
