package com.ralvalor.atp.uic.pojo;

/**
 * Outcome of one UIS call: the server's status code and its value (the raw string, or the parsed
 * JSON object for the statuses that carry one).
 */
public class ResBean {

    private int resultStatus;
    /**
     * Either a String or a fastjson JSONObject, depending on the call; the tests cast getInfo to
     * JSONObject in one case and String in another.
     */
    private Object info;

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "ResBean [resultStatus=" + resultStatus + ", info=" + info + "]";
    }
}
