/*
 * Version string and numeric result codes for RPC replies; SMSSClient.sendSms treats only SUCCESS
 * (200) as sent, so 201 counts as failure.
 */
package com.ralvalor.smssclient.common;

public class ReturnValues {

	public static final String VERSION = "1.0.0";
	
	public static int SUCCESS 				= 200;
	public static int SUC_PARTIAL           = 201;
	public static int SERVER_UNWORKING 		= 550;
	public static int NO_CONTENT 			= 551;
	public static int PARAMETER_ERROR 		= 552;
	public static int INNER_ERROR			= 553;
}
