/*
 * Shared default settings: a charset name, a metrics log gap, Thrift thread counts, three server
 * mode codes and an error id.
 */
package com.ralvalor.idgenclient.common;

/**
 * 常量
 */
public class DefaultValues {
	//一些参数的默认值
	public static final String CHARSET = "UTF-8";	
	public static final int METRICS_LOGGAP = 10000;
	
	/**
	 * Unlike the two constants above, these fields are not final, so other code can reassign them
	 * at runtime.
	 */
	public static int THRIFT_THREAD_NUM_LISTENER = 10;
	public static int THRIFT_THREAD_NUM_WORKER = 50;
	
	//server mode
	public static int SERVER_MODE_THREAD_POOL = 1;
	public static int SERVER_MODE_NONBLOCK = 2;
	public static int SERVER_MODE_THREADEDSELECTOR = 3;	
	
	public static long ID_ERROR = -1;
}
