/*
 * Times named calls in one static MetricRegistry and, once started, logs every timer through SLF4J
 * at a fixed period. start and stop toggle a shared flag that getAndStartTimer reads, so timers
 * obtained while stopped record nothing.
 */
package com.ralvalor.atp.uis.utils;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Slf4jReporter;
import com.codahale.metrics.Timer;
import com.ralvalor.atp.uis.constants.UisConstants;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * dropwizard服务模块监控: 每个方法一个计时器(调用次数、耗时分布), 开启后每 logGap 毫秒输出到日志。
 * 未开启(metrics.start = 0)时计时器不做统计。
 */
public class MetricsTool {
    private final static Logger logger = LoggerFactory.getLogger(MetricsTool.class);

    private static final MetricRegistry registry = new MetricRegistry();

    //指标输出周期(ms)
    private static int logGap = UisConstants.METRICS_LOGGAP;

    private static Slf4jReporter reporter = null;

    private static volatile boolean started = false;

    /**
     * Read only by start(), so a new gap takes effect at the next start and not on a reporter that
     * is already running.
     */
    public static void setLogGap(int gap) {
        logGap = gap;
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        reporter = Slf4jReporter.forRegistry(registry).outputTo(logger)
                .convertRatesTo(TimeUnit.SECONDS).convertDurationsTo(TimeUnit.MILLISECONDS).build();
        reporter.start(logGap, TimeUnit.MILLISECONDS);
        started = true;
    }

    public static synchronized void stop() {
        // The flag is cleared first so that new calls stop timing at once. The registry keeps its
        // counts, so a later start reports them again.
        started = false;
        if (reporter != null) {
            reporter.stop();
            reporter = null;
        }
    }

    /**
     * Starts timing one call of name (the caller's logFlag) under clazz.
     */
    public static MetricsTimer getAndStartTimer(Class<?> clazz, String name) {
        if (!started) {
            return new MetricsTimer(null);
        }
        // The timer name is the class's full name and the given name joined by a dot.
        // registry.timer returns the existing timer when a name repeats.
        return new MetricsTimer(registry.timer(MetricRegistry.name(clazz, name)).time());
    }

    public static class MetricsTimer {
        private final Timer.Context context;

        private MetricsTimer(Timer.Context context) {
            this.context = context;
        }

        /**
         * Records the call; returns the elapsed nanoseconds, or 0 when metrics are off.
         */
        public long stop() {
            return context == null ? 0 : context.stop();
        }
    }
}
