/*
 * Checks getSM3Str on two fixed inputs against their expected lowercase hex digests.
 */
package com.ralvalor.atp.uis.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SM3UtilTest {

    /** The two examples of GB/T 32905-2016, appendix A. */
    @Test
    public void publishedVectors() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                SM3Util.getSM3Str("abc"));
        // The 64-byte input fills a whole block, so the padding spills into a second one.
        assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732",
                SM3Util.getSM3Str("abcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcd"));
    }
}
