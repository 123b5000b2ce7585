/*
 * Supplies negative ids from the current time in milliseconds, so two calls in one millisecond
 * repeat.
 */
package com.ralvalor.common.logger.idgen;

/**
 * 默认id生产器
 */
public class DefaultIdGenerator extends BaseIdGenerator{

    /**
     * create新的id,使用负数表示
     */
    @Override
    public long createId(){
        return -System.currentTimeMillis();
    }

}
