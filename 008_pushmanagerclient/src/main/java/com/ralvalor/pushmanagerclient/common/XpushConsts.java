/*
 * Shared constants: server modes that pick the Thrift transport, -1 error sentinels, and readable
 * result texts.
 */
package com.ralvalor.pushmanagerclient.common;

public class XpushConsts {

    /**
     * RpcClientFactory.makeObject uses a bare TSocket for 1, wraps it in a TFramedTransport for 2
     * and 3, and throws on any other mode.
     */
    public static final int SERVER_MODE_THREAD_POOL = 1;
    public static final int SERVER_MODE_NONBLOCK = 2;
    public static final int SERVER_MODE_THREADEDSELECTOR = 3;

    public static final int USER_STATE_ERROR = -1;
    public static final int DELMSG_ERR_RETURNVALUE = -1;

    public static final int RES_INT_ERROR = -1;
    public static final long RES_LONG_ERROR = -1l;
    /**
     * Most texts pair by name with a code in RetConsts, for example RES_NO_CONTENT with 551.
     */
    public static final String RES_SUCCESS = "Success";
    public static final String RES_SUCCESS_PARTIAL = "Paritial success";
    public static final String RES_SERVER_UNWORKING = " Server unworking";
    public static final String RES_NO_CONTENT = "no content";
    public static final String RES_PARAMETER_ERROR = "Parameter error";
    public static final String RES_INNER_ERROR = "Inner error";
    public static final String RES_NETWORK_BUSY = "Network busy";
    public static final String RES_USERNUM_OVERFLOW = "Dst user number exceed limit";
    public static final String RES_MSG_OVERLEANGTH = "Msg overlength";
}
