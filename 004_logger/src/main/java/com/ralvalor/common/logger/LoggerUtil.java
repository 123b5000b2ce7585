/*
 * Prefixes every slf4j message with the caller's source file, line number, the current thread's
 * log index and the caller's ClassName.methodName, then logs it at warn, info, debug or error.
 * Each public log method finds the calling stack frame by walking the thread's stack past every
 * LoggerUtil frame. It uses that frame's class name to pick the logger and its file and line to
 * fill the header. Log index handling is delegated to a static, swappable IdGeneratable that all
 * threads share, while the per-thread index itself lives inside the generator.
 */
package com.ralvalor.common.logger;

import com.ralvalor.common.logger.idgen.DefaultIdGenerator;
import com.ralvalor.common.logger.idgen.IdGeneratable;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerUtil {
    /**日志标识ID生产器**/
    private static IdGeneratable idGenerator = new DefaultIdGenerator();
    /**日志header模板**/
    private static final String LOG_HEADER = "[{}:{}] - [lid:{}][{}] ";


    public static final long LOG_INDEX_INIT = 0L;


    /**
     * 获取获得基础slf4j logger入口
     */
    private static Logger getLogger(){
        return LoggerFactory.getLogger(getCallerClassName());
    }

    /**
     * 获取指定StackTraceElement 获得基础slf4j logger
     */
    private static Logger getLogger(StackTraceElement traceElement){
        return LoggerFactory.getLogger(getCallerClassName(traceElement));
    }

    /**
     * 设置idGenerator
     */
    public static void setIdGenerator(IdGeneratable idGenerator){
        // Passing null restores a fresh DefaultIdGenerator, so idGenerator never holds null.
        if(idGenerator == null){
            LoggerUtil.idGenerator = new DefaultIdGenerator();
        }else{
            LoggerUtil.idGenerator = idGenerator;
        }
    }

    /**
     * 获取idGenerator
     */
    private static IdGeneratable getIdGenerator(){
        return idGenerator;
    }

    /**
     * 获得当前调用者的全类名
     */
    private static String getCallerClassName(){
        return getCallerClassName(getCurrentStack());
    }

    /**
     * 获得指定StackTraceElement的全类名
     */
    private static String getCallerClassName(StackTraceElement traceElement){
        return traceElement.getClassName();
    }


    /**
     * 返回当前调用者的 SimpleClassName.currentMethodName
     */
    private static String getLogFlag(){
        StackTraceElement callerStack = getCurrentStack();
        // The simple name is taken from the source file name, so a nested class reports its outer
        // file's name; "OrderService.java" with method "pay" gives "OrderService.pay".
        String callerSimpleClassName = callerStack.getFileName().replace(".java", "");
        String callerMethodName = callerStack.getMethodName();
        return callerSimpleClassName + "." +callerMethodName;
    }

    /**
     * 获得LoggerUtil调用者的StackTraceElement
     */
    private static StackTraceElement getCurrentStack() {
        // 获得当前线程的调用栈
        StackTraceElement[] callerStacks = Thread.currentThread().getStackTrace();
        // 获取第一个不属于LoggerUtil的栈帧
        for(int i = 1; i < callerStacks.length; i++) {
            if(!callerStacks[i].getClassName().equals(LoggerUtil.class.getName())) {
                return callerStacks[i];
            }
        }
        // 没有找到就直接返回栈的第二层
        return callerStacks[1];
    }

    /**
     * 生成格式化String模板
     */
    private static String generateFormatTemplate(String msg){
        return LOG_HEADER + msg;
    }

    /**
     * 生成格式化String参数组
     */
    private static Object[] generateFormatArguments(Object... arguments){
        return generateFormatArguments(getCurrentStack(), arguments);
    }

    /**
     * 生成格式化String参数组
     * 获取指定traceElement
     */
    private static Object[] generateFormatArguments(StackTraceElement traceElement, Object... arguments){
        Object[] logArguments = new Object[]{
                traceElement.getFileName(),
                traceElement.getLineNumber(),
                getIdGenerator().currentLogIndex(),
                getLogFlag()
        };
        // The caller's arguments follow the four header values, so they line up with the
        // placeholders in the caller's format string.
        return ArrayUtils.addAll(logArguments, arguments);
    }


    /**
     * 警告Log
     */
    public static void warn(String format, Object... arguments) {
        // The frame is captured once, so the logger name and the header's file and line describe
        // the same caller.
        StackTraceElement traceElement = getCurrentStack();
        getLogger(traceElement).warn(generateFormatTemplate(format),  generateFormatArguments(traceElement, arguments));
    }

    /**
     * 信息Log
     */
    public static void info(String format, Object... arguments) {
        StackTraceElement traceElement = getCurrentStack();
        getLogger(traceElement).info(generateFormatTemplate(format),  generateFormatArguments(traceElement, arguments));
    }

    /**
     * 调试Log
     */
    public static void debug(String format, Object... arguments) {
        StackTraceElement traceElement = getCurrentStack();
        getLogger(traceElement).debug(generateFormatTemplate(format),  generateFormatArguments(traceElement, arguments));
    }

    /**
     * 错误Log
     */
    public static void error(String format, Object... arguments) {
        StackTraceElement traceElement = getCurrentStack();
        getLogger(traceElement).error(generateFormatTemplate(format),  generateFormatArguments(traceElement, arguments));
    }


    /**
     * 创建新的LOG INDEX
     */
    public static Long createLogIndex() {
        return getIdGenerator().createLogIndex();
    }

    /**
     *	移除当前线程中的ThreadLocal
     */
    public static void destroyCurrentLogIndex() {
        // Clears this thread's index so a reused thread does not carry it into unrelated work.
        getIdGenerator().destroyCurrentLogIndex();
    }

    /**
     *	获得当前线程中的ThreadLocal
     */
    public static Long currentLogIndex() {
        return getIdGenerator().currentLogIndex();
    }

    /**
     * 配置当前线程Log Index
     */
    public static void setLogIndex(Long logIndex) {
        getIdGenerator().setLogIndex(logIndex);
    }

}
