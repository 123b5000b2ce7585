package com.ralvalor.transfer.entity;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): a cache entry carried with a transferred call (type, key, data).
 */
public class RedisInfo {
    private String type;
    private String key;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
