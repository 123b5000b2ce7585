package com.ralvalor.atp.uic.pojo;

/**
 * Outcome of one UIS call with a typed value: the server's status code and the value read from
 * its reply.
 */
public class Result<T> {

    /**
     * Check resultStatus before using value; the tests read value only after asserting the status.
     */
    private int resultStatus;
    private T value;

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Result [resultStatus=" + resultStatus + ", value=" + value + "]";
    }
}
