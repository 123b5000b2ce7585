/*
 * Checks how LogTruncateFilter rewrites an argument array in place, with limits of 5 characters
 * and 2 elements, on INFO but not on DEBUG.
 */
package com.ralvalor.common.logger.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ch.qos.logback.classic.Level;
import ch.qos.logback.core.spi.FilterReply;

import org.junit.Test;

public class LogTruncateFilterTest {

    @Test
    public void truncatesLongArgumentsOnConfiguredLevelsOnly() {
        LogTruncateFilter filter = new LogTruncateFilter();
        filter.setMaxParamLength(5);
        filter.setMaxArraySize(2);
        filter.setLevels("INFO,WARN");
        Exception error = new IllegalStateException("kept");
        int[] shortArray = {1, 2};
        Object[] args = {"123456", 42, new String[] {"a", "b", "c"}, shortArray, null, error};

        assertEquals(FilterReply.NEUTRAL, filter.decide(null, null, Level.INFO, "{}", args, null));
        // 6 characters is over the limit of 5, so the string is replaced by a marker holding its
        // length.
        assertEquals("<<valueTooLong(6)>>", args[0]);
        // A kept non-string argument comes back as its string form, so the int 42 becomes "42".
        assertEquals("42", args[1]);
        assertEquals("<<arrayTooLong(3)>>", args[2]);
        // An array of 2 is within maxArraySize; it, the null and the exception stay the very same
        // objects.
        assertSame(shortArray, args[3]);
        assertEquals(null, args[4]);
        assertSame(error, args[5]);

        Object[] debugArgs = {"123456"};
        assertEquals(FilterReply.NEUTRAL, filter.decide(null, null, Level.DEBUG, "{}", debugArgs, null));
        // DEBUG is not in the levels list, so the same 6-character string is left untouched.
        assertEquals("123456", debugArgs[0]);
    }
}
