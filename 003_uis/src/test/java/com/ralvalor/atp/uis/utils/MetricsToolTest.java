package com.ralvalor.atp.uis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MetricsToolTest {

    @Test
    public void timerMeasuresOnlyWhileStarted() throws InterruptedException {
        MetricsTool.setLogGap(60000);
        MetricsTool.start();
        try {
            MetricsTool.MetricsTimer timer = MetricsTool.getAndStartTimer(MetricsToolTest.class, "job");
            Thread.sleep(20);
            assertTrue(timer.stop() >= TimeUnit.MILLISECONDS.toNanos(20));
        } finally {
            MetricsTool.stop();
        }
        assertEquals(0, MetricsTool.getAndStartTimer(MetricsToolTest.class, "job").stop());
    }
}
