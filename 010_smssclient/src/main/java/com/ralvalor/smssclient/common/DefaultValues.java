/*
 * Shared default constants: a text charset, a metrics logging interval, Thrift listener and worker
 * thread counts, three server mode codes and an error id.
 */
package com.ralvalor.smssclient.common;

/**
 * 各种默认值定义
 */
public class DefaultValues {
	public static final String CHARSET = "UTF-8";

	public static final int METRICS_LOGGAP 	= 10000;

	public static int THRIFT_THREAD_NUM_LISTENER 	= 10;
	public static int THRIFT_THREAD_NUM_WORKER 		= 50;
	
	public static int SERVER_MODE_THREAD_POOL = 1;
	public static int SERVER_MODE_NONBLOCK = 2;
	public static int SERVER_MODE_THREADEDSELECTOR = 3;
	
	public static long ID_ERROR = -1;

}
