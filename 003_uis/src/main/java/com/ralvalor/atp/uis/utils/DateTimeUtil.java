/*
 * Produces date strings for per-day, per-month and per-year keys, and the end time of the current
 * period. All values come from the current clock in the JVM's default time zone.
 */
package com.ralvalor.atp.uis.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具: 按天/月/年计数的Redis键使用的日期串, 以及当前天/月/年结束的时间
 */
public class DateTimeUtil {

    /**
     * 当天, yyyyMMdd
     */
    public static String getDate() {
        return format("yyyyMMdd");
    }

    public static String getCurYear() {
        return format("yyyy");
    }

    /**
     * 当月, yyyyMM
     */
    public static String getCurMonth() {
        return format("yyyyMM");
    }

    /**
     * 当天, yyyyMMdd
     */
    public static String getCurDay() {
        return format("yyyyMMdd");
    }

    /**
     * Epoch millis of the last millisecond of the current day (Calendar.DATE / DAY_OF_MONTH),
     * month (Calendar.MONTH) or year (Calendar.YEAR).
     */
    public static long getEndTime(int calendarField) {
        Calendar cal = Calendar.getInstance();
        if (calendarField == Calendar.YEAR) {
            // For a year, moving to December first makes the next step pick 31, the last day of
            // that month.
            cal.set(Calendar.MONTH, Calendar.DECEMBER);
        }
        if (calendarField == Calendar.YEAR || calendarField == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * 当天剩余的秒数(向上取整, 至少为1, 可直接用作Redis过期时间)
     */
    public static long getSurplusTimesOfDay() {
        // Adding 1 ms reaches midnight, and the division rounds up. At 23:59:59.500 that is (500 +
        // 999) / 1000 = 1, and at 00:00:00.000 it is 86400.
        return (getEndTime(Calendar.DATE) + 1 - System.currentTimeMillis() + 999) / 1000;
    }

    private static String format(String pattern) {
        // A new formatter is created per call, because SimpleDateFormat keeps mutable state and
        // cannot be shared across threads.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
