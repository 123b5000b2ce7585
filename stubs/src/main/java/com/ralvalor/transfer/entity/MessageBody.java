package com.ralvalor.transfer.entity;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): what a transferred call carries, in JSON: its arguments and an optional cache entry.
 */
public class MessageBody {
    private RedisInfo redisInfo;
    private Object[] args;

    public RedisInfo getRedisInfo() {
        return redisInfo;
    }

    public void setRedisInfo(RedisInfo redisInfo) {
        this.redisInfo = redisInfo;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
