/*
 * A logback turbo filter that, for the configured levels only, replaces oversized log arguments
 * before the message is formatted. Non-array arguments become their toString text, or a marker
 * holding the length when that text is longer than maxParamLength. Arrays longer than maxArraySize
 * become an array marker. Null and Throwable arguments are left unchanged. The filter always
 * answers NEUTRAL, so it never decides whether an event is logged; until setLevels is called, no
 * level matches and nothing is changed.
 */
package com.ralvalor.common.logger.filter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Marker;

/**
 * 日志打印过滤器，截除超长打印参数
 */
public class LogTruncateFilter extends TurboFilter {
    /**最大可接受参数长度**/
    private long maxParamLength = 1024L;
    /**数组参数最大长度**/
    private int maxArraySize = 50;
    /**超长输出替换文本**/
    private String longValueMessageTemplate = "<<valueTooLong({valueLength})>>";
    /**超长数组替换文本**/
    private String longArrayMessageTemplate = "<<arrayTooLong({valueLength})>>";
    /**日志级别，多个级别用逗号分隔**/
    private String levelsStr = "";
    private List<Level> levels = new ArrayList<Level>();

    public LogTruncateFilter() {
        super();
    }

    /**
     * 日志参数截断方法
     */
    @Override
    public FilterReply decide(Marker marker, Logger logger, Level level, String s, Object[] objects, Throwable throwable) {
        // NEUTRAL leaves the logging decision to the other filters and the logger's level.
        if(!isTruncateLevel(level) || objects == null) {
            return FilterReply.NEUTRAL;
        }
        for(int i = 0; i < objects.length; i++) {
            Object truncateMsg = truncateParameter(objects[i]);
            if(truncateMsg != null) {
                // A null result means keep the original argument; otherwise the replacement is
                // written into the argument array itself.
                objects[i] = truncateMsg;
            }
        }
        return FilterReply.NEUTRAL;
    }

    /**
     * 判断指定的日志级别是否被配置文件指定为需要被截断的级别
     */
    private boolean isTruncateLevel(Level level) {
        if(levels != null && levels.size() > 0) {
            for(Level checkLevel : levels ) {
                // Identity comparison works because Level.valueOf yields the shared Level
                // constants.
                if(checkLevel == level) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 对象参数截断控制方法
     */
    private String truncateLongObject(Object obj) {
        // Every non-array argument is replaced by its toString form even when short, so later
        // formatting sees a String, not the original object. One whose toString throws is left
        // to logback, which writes "[FAILED toString()]" instead of failing the caller's call.
        String objString;
        try {
            objString = obj.toString();
        } catch (RuntimeException e) {
            return null;
        }
        if(objString.length() > maxParamLength) {
            // With the default limit of 1024, a 5000-character value becomes
            // "<<valueTooLong(5000)>>".
            return createLongValueMessage(objString.length());
        }
        return objString;
    }

    /**
     * 数组参数截断控制方法
     */
    private String truncateLongArray(Object obj) {
        int objLength = 0;
        // Primitive arrays cannot be cast to Object[], so each primitive element type is checked
        // before the Object[] fallback.
        if(obj instanceof boolean[]) {
            objLength = ((boolean[])obj).length;
        } else if(obj instanceof byte[]) {
            objLength = ((byte[])obj).length;
        } else if(obj instanceof char[]) {
            objLength = ((char[])obj).length;
        } else if(obj instanceof short[]) {
            objLength = ((short[])obj).length;
        } else if(obj instanceof int[]) {
            objLength = ((int[])obj).length;
        } else if(obj instanceof long[]) {
            objLength = ((long[])obj).length;
        } else if(obj instanceof float[]) {
            objLength = ((float[])obj).length;
        } else if(obj instanceof double[]) {
            objLength = ((double[])obj).length;
        } else {
            objLength = ((Object[]) obj).length;
        }
        if(objLength > maxArraySize) {
            return createLongArrayMessage(objLength);
        }
        // An array within the limit is left as is, because null means no replacement.
        return null;
    }

    /**
     * 参数截断方法
     */
    private Object truncateParameter(Object obj) {
        // Throwables are skipped so a trailing exception still reaches slf4j as an exception and
        // keeps its stack trace.
        if(obj == null || obj instanceof Throwable) {
            return null;
        }
        if(!obj.getClass().isArray()) {
            return truncateLongObject(obj);
        } else {
            return truncateLongArray(obj);
        }
    }

    /**
     * 生成对象长参数提示信息
     */
    private String createLongValueMessage(int valueLength) {
        return longValueMessageTemplate.replace("{valueLength}", String.valueOf(valueLength));
    }

    /**
     * 生成数组长参数提示信息
     */
    private String createLongArrayMessage(int valueLength) {
        return longArrayMessageTemplate.replace("{valueLength}", String.valueOf(valueLength));
    }


    public long getMaxParamLength() {
        return maxParamLength;
    }

    public void setMaxParamLength(long maxParamLength) {
        this.maxParamLength = maxParamLength;
    }

    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    /**
     * Level 枚举的字符串
     * 多个Level枚举用逗号隔开
     */
    public void setLevels(String levelsStr) {
        this.levelsStr = levelsStr;
        // Names are split on commas without trimming, and each call appends to the existing list,
        // so repeated calls add levels rather than replace them.
        String strs[] = levelsStr.split(",");
        for(int i = 0; i < strs.length; i++) {
            levels.add(Level.valueOf(strs[i]));
        }
    }

}
