/*
 * Pairs an integer error code with a value of any type; both are set only by the constructor and
 * read through getters.
 */
package com.ralvalor.contactclient.start;

public class Result<T> {

    private int errcode;

    private T value;

    public Result(int errcode, T value) {
        this.errcode = errcode;
        this.value = value;
    }

    public int getErrcode() {
        return errcode;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null value prints as "null" through string concatenation.
        return "Result{" +
                "errcode=" + errcode +
                ", value=" + value +
                '}';
    }
}
