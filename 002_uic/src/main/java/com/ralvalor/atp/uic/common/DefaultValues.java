/*
 * Holds constants shared across the service: the charset name, log sequence markers for special
 * call paths, thrift listener and worker thread counts, server mode codes, an error sentinel, and
 * the tags that say which user-query service a request came through.
 */
package com.ralvalor.atp.uic.common;

public class DefaultValues {
    public static final String CHARSET = "UTF-8";

    /**
     * These log markers, thread counts and server modes are non-final statics, so any code that
     * assigns one changes the value every later reader sees.
     */
    public static long LOG_INDEX_INIT = 0;
    //调试接口流水号
    public static long LOG_INDEX_TEST = -1;
    //地址跳转接口流水号
    public static long LOG_INDEX_INNER_CALL = -2;
    //jmx调用的流水号
    public static final long LOG_INDEX_JMX = -100;
    public static final String JMX_CALLER = "JMX";

    public static int THRIFT_THREAD_NUM_LISTENER = 10;
    public static int THRIFT_THREAD_NUM_WORKER = 50;

    public static int SERVER_MODE_THREAD_POOL = 1;
    public static int SERVER_MODE_NONBLOCK = 2;
    public static int SERVER_MODE_THREADEDSELECTOR = 3;
    public static final int ERR_VALUE = -1;

    /**
     * 用户查询接口类型
     */
    public static final String USERINFORMATION_EXTERNAL_SERVICE = "externalService";//对外
    public static final String USERINFORMATION_LOGIN_SERVICE = "loginService";//登陆
    public static final String USERINFORMATION_REGISTER_SERVICE = "registerService";//注册
    public static final String USERINFORMATION_MANAGER_SERVICE = "managerService";//后台管理
}
