package com.ralvalor.genaccount.client.common;

public class DefaultValues {



    public final static String CHARSET="UTF-8";

    public final static int METRICS_LOGGAP = 10000;

    /**
     * In thrift, the listening thread number
     */
    public static int THRIFT_THREAD_NUM_LISTENER = 10;

    /**
     * In thrift, the worker thread number
     */
    public static int THRIFT_THREAD_NUM_WORKER = 50;

    /**
     * server mode ThreadPool
     */
    public static int SERVER_MODE_THREAD_POOL    = 1;

    /**
     * server mode NonBlock
     */
    public static int SERVER_MODE_NONBLOCK = 2;

    /**
     * server mode ThreadedSelector
     */
    public static int SERVER_MODE_THREADEDSELECTOR = 3;

    /**
     * Callers compare returned account numbers against this; it equals the value returned by
     * nothing shown here, so keep it distinct from real accounts.
     */
    public static long ACCOUNT_ERROR = -1;

    /**
     * Returned by every GenAccountClient long method when no client is available, the RPC throws,
     * or the server replies with a positive non-success code.
     */
    public static int BAD_STATUS = -100;

}
