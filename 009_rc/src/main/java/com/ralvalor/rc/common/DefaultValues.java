/*
 * Shared constants: a charset name, reserved log indexes, Thrift thread counts, numbered server
 * modes and a status value for failures.
 */
package com.ralvalor.rc.common;

public class DefaultValues {

    public static final String CHARSET = "UTF-8";  //charset

    //for log
    public static long LOG_INDEX_INIT = 0;
    /**
     * The non-final fields here can be reassigned at runtime by any caller.
     */
    public static long LOG_INDEX_TEST = -1;
    public static long LOG_INDEX_INNER_CALL = -2;
    public static final long LOG_INDEX_JMX = -100;

    //jmx caller
    public static final String JMX_CALLER = "JMX";

    //for thrift
    public static int THRIFT_THREAD_NUM_LISTENER = 10;
    public static int THRIFT_THREAD_NUM_WORKER = 50;
    public static int SERVER_MODE_THREAD_POOL = 1;
    public static int SERVER_MODE_NONBLOCK = 2;
    /**
     * ReportClient's default serverMode of 3 equals this value.
     */
    public static int SERVER_MODE_THREADEDSELECTOR = 3;

    //for status
    public static final int ERR_VALUE = -1;
}
