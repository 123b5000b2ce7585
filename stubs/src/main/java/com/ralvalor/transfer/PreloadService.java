package com.ralvalor.transfer;

import com.ralvalor.transfer.entity.RedisInfo;

/**
 * Stands in for the maker's transfer (broadcast) library (com.ralvalor.transfer, not served by any
 * registry): the receiving side's hooks, run before a transferred call.
 */
public interface PreloadService {

    <T> T preloadBean(Class<T> clazz);

    void preloadCache(RedisInfo redisInfo);
}
