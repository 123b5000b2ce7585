/*
 * Keeps the log index in a static ThreadLocal shared by every subclass instance, while subclasses
 * only supply createId. An unset index reads as LOGID_DEFAULT (-1).
 */
package com.ralvalor.common.logger.idgen;

import com.ralvalor.common.logger.LoggerUtil;

/**
 * 日志id生产基类
 */
public abstract class BaseIdGenerator implements IdGeneratable{
    /** ThreadLocal Log Index **/
    private static ThreadLocal<Long> logIndexLocal = new ThreadLocal<Long>();

    /**
     * 创建新的LOG INDEX
     */
    @Override
    public Long createLogIndex() {
        logIndexLocal.set(createId());
        // This goes through LoggerUtil, whose header reads currentLogIndex, so the message already
        // carries the new id.
        LoggerUtil.debug("create newLogIndex:{}",logIndexLocal.get());
        return logIndexLocal.get();
    }

    /**
     * 移除当前线程中的ThreadLocal
     */
    @Override
    public void destroyCurrentLogIndex() {
        logIndexLocal.remove();
    }

    /**
     * 获得当前线程中的ThreadLocal
     */
    @Override
    public Long currentLogIndex() {
        if (logIndexLocal.get() == null) {
            return LOGID_DEFAULT;
        }
        return logIndexLocal.get();
    }

    /**
     * 配置当前线程Log Index
     */
    @Override
    public void setLogIndex(Long logIndex) {
        // Null or values below 1 trigger a new id instead; for example, setLogIndex(0) behaves
        // like createLogIndex.
        if(logIndex == null || logIndex < 1){
            createLogIndex();
        }else{
            logIndexLocal.set(logIndex);
        }
    }

}
