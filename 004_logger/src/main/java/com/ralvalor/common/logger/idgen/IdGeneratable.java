package com.ralvalor.common.logger.idgen;

/**
 * 日志id生成接口
 */
public interface IdGeneratable {

    /** 默认日志序列ID标识 */
    public static final Long LOGID_DEFAULT = -1L;

    /**
     * create新的id
     */
    long createId();

    /**
     * 创建新的LOG INDEX
     */
    Long createLogIndex();

    /**
     * 移除当前线程中的ThreadLocal
     */
    void destroyCurrentLogIndex();

    /**
     * 获得当前线程中的ThreadLocal
     */
    Long currentLogIndex();

    /**
     * 配置当前线程Log Index
     */
    void setLogIndex(Long logIndex);
}
