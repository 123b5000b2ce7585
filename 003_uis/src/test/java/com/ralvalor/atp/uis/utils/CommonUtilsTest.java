/*
 * Tests CommonUtils: the account and mobile rules that init builds from settings read through a
 * Config, and its static value conversions.
 */
package com.ralvalor.atp.uis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.atp.uis.config.Config;

import java.util.Properties;

import org.junit.Test;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.StandardEnvironment;

public class CommonUtilsTest {

    /**
     * addFirst puts these settings ahead of the system properties and environment variables, so
     * they win when the same name is set there too.
     */
    private static Config config(Properties settings) {
        StandardEnvironment env = new StandardEnvironment();
        env.getPropertySources().addFirst(new PropertiesPropertySource("settings", settings));
        return new Config(env);
    }

    @Test
    public void accountAndMobileRules() {
        Properties settings = new Properties();
        assertFalse("init needs the account regexes", new CommonUtils().init(0, config(settings)));

        settings.setProperty("regex.account.system", "^[1-9][0-9]{5,9}$");
        // Mobile rule: 11 digits starting with 1, or + with a 1 to 4 digit country code, a dash
        // and 4 to 14 digits, as in +86-13800000000.
        settings.setProperty("regex.account.mobile", "^(1[0-9]{10}|[+][0-9]{1,4}-[0-9]{4,14})$");
        settings.setProperty("regex.account.customize", "^[a-zA-Z][a-zA-Z0-9_]{3,19}$");
        // A limit of 3; the checks at the end use it.
        settings.setProperty("check.friend.mobile.count", "3");
        CommonUtils cu = new CommonUtils();
        assertTrue(cu.init(0, config(settings)));

        assertTrue(cu.isSystemAccount("10000001"));
        // 13800000000 has 11 digits, past the system rule's limit of a non-zero digit plus 5 to 9
        // more.
        assertFalse(cu.isSystemAccount("13800000000"));
        assertTrue(cu.isValidMobile("13800000000"));
        assertTrue(cu.isValidMobile("+86-13800000000"));
        assertTrue(cu.isValidMobile("+1-2025550100"));
        assertTrue(cu.isCustomizeAccount("alice_01"));
        // The customize rule needs a leading letter, so an all-digit account fails it.
        assertFalse(cu.isCustomizeAccount("10000001"));
        for (String flag : new String[] {"10000001", "+1-2025550100", "alice_01"}) {
            assertTrue(flag, cu.isValidAccount(flag));
        }
        // 1abc starts with a digit but holds letters, so it matches none of the three rules.
        assertFalse(cu.isValidAccount("1abc"));
        assertFalse(cu.isValidAccount(null));

        assertTrue(cu.isChineseMobile("13800000000"));
        assertTrue(cu.isChineseMobile("+86-13800000000"));
        assertFalse(cu.isChineseMobile("+1-2025550100"));

        // 0 fails, 3 equal to the limit passes, and 4, one over it, fails.
        assertFalse(cu.checkFriendMobileCount(0));
        assertTrue(cu.checkFriendMobileCount(3));
        assertFalse(cu.checkFriendMobileCount(4));
    }

    @Test
    public void valueConversions() {
        // str2Int falls back to 0 for null and for text that is not a number.
        assertEquals(0, CommonUtils.str2Int(0, null));
        assertEquals(7, CommonUtils.str2Int(0, "7"));
        assertEquals(0, CommonUtils.str2Int(0, "x"));
        assertEquals("a", CommonUtils.str2Json(0, "{\"account\":\"a\"}").getString("account"));
        // A JSON array is refused just like text that is not JSON at all.
        assertNull(CommonUtils.str2Json(0, "[1]"));
        assertNull(CommonUtils.str2Json(0, "not json"));
        // 65535 passes and 0 does not; text that is only blank counts as invalid.
        assertTrue(CommonUtils.portIsValid(65535));
        assertFalse(CommonUtils.portIsValid(0));
        assertFalse(CommonUtils.strIsValid(" "));
    }
}
