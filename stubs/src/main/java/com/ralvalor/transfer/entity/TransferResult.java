package com.ralvalor.transfer.entity;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): receives the local run's return value.
 */
public class TransferResult<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
