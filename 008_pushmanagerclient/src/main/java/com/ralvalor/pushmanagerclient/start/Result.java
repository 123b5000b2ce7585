package com.ralvalor.pushmanagerclient.start;

/**
 * Reply of a PMClient send or pull: errcode (RetConsts), the request and message ids the server
 * gave in its ext, the value, and the reason for errcode (null for codes PMClient does not know).
 */
public class Result<T> {

    private final int errcode;
    private final long reqId;
    private final long msgId;
    private final T value;
    private final String errInfo;

    /**
     * Fields are final and taken as given; nothing ties value to errcode, so check errcode before
     * using value.
     */
    public Result(int errcode, long reqId, long msgId, T value, String errInfo) {
        this.errcode = errcode;
        this.reqId = reqId;
        this.msgId = msgId;
        this.value = value;
        this.errInfo = errInfo;
    }

    public int getErrcode() {
        return errcode;
    }

    public long getReqId() {
        return reqId;
    }

    public long getMsgId() {
        return msgId;
    }

    public T getValue() {
        return value;
    }

    public String getErrInfo() {
        return errInfo;
    }
}
