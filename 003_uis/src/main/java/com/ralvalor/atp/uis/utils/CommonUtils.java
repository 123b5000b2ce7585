package com.ralvalor.atp.uis.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.config.ConfigKeys;
import com.ralvalor.atp.uis.constants.UisConstants;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公共工具
 *      静态方法: 字符串/端口/数字/JSON的基本校验与转换
 *      实例方法: 按配置的正则表达式区分系统帐号、手机号、自定义帐号(由ResourceManageCenter创建并初始化)
 */
public class CommonUtils {
    private final static Logger logger = LoggerFactory.getLogger(CommonUtils.class);

    private static String getClassName() {
        return "CommonUtils";
    }

    //系统帐号规则
    private Pattern systemAccountPattern;

    //手机号码规则(国内号码不带区号, 国际号码为 +区号-号码)
    private Pattern mobilePattern;

    //自定义帐号规则
    private Pattern customizeAccountPattern;

    //组队认证验证的最大手机号数量
    private int maxCheckFriendMobileCount;

    /**
     * Reads the three account regexes and the friend-mobile limit. A missing or malformed regex,
     * or a negative limit, fails the init.
     */
    public boolean init(long logIndex, Config cfg) {
        String logFlag = getClassName() + ".init";
        try {
            systemAccountPattern = compile(logIndex, cfg, ConfigKeys.REGEX_ACCOUNT_SYSTEM);
            mobilePattern = compile(logIndex, cfg, ConfigKeys.REGEX_MOBILE);
            customizeAccountPattern = compile(logIndex, cfg, ConfigKeys.REGEX_ACCOUNT_CUSTOMIZE);
        } catch (PatternSyntaxException e) {
            logger.error("[lid:{}][{}] Configure data error! bad regex: {}", logIndex, logFlag, e.getMessage());
            return false;
        }
        // compile returns null after logging a blank or missing key, so null here means the regex
        // is absent. A regex that is present but malformed takes the catch path above instead.
        if (systemAccountPattern == null || mobilePattern == null || customizeAccountPattern == null) {
            return false;
        }

        // getInt gives 0 for a missing or non-numeric value. 0 passes this check, but
        // checkFriendMobileCount then rejects every count, which turns the feature off.
        maxCheckFriendMobileCount = cfg.getInt(ConfigKeys.CHECK_FRIEND_MOBILE_COUNT);
        if (maxCheckFriendMobileCount < 0) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag,
                    ConfigKeys.CHECK_FRIEND_MOBILE_COUNT, maxCheckFriendMobileCount);
            return false;
        }
        return true;
    }

    private static Pattern compile(long logIndex, Config cfg, String key) {
        String regex = cfg.getString(key);
        if (!strIsValid(regex)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, getClassName() + ".init", key, regex);
            return null;
        }
        // The regex is trimmed so that stray spaces in the properties file do not become part of
        // the pattern.
        return Pattern.compile(regex.trim());
    }

    /**
     * This requires a successful init; until then the patterns are null and every match method
     * throws NullPointerException.
     */
    private static boolean matches(Pattern pattern, String str) {
        // matches() has to cover the whole string, so the patterns need no ^ and $ anchors. Null
        // input gives false instead of an exception.
        return str != null && pattern.matcher(str).matches();
    }

    /**
     * 系统帐号(帐号生成器分配的数字帐号)
     */
    public boolean isSystemAccount(String account) {
        return matches(systemAccountPattern, account);
    }

    /**
     * 手机号: 国内号码(如13800000000)或带区号的号码(如+86-13800000000, +1-2025550100)
     */
    public boolean isValidMobile(String mobile) {
        return matches(mobilePattern, mobile);
    }

    /**
     * 自定义帐号(别名)
     */
    public boolean isCustomizeAccount(String account) {
        return matches(customizeAccountPattern, account);
    }

    /**
     * 用户标识: 系统帐号、手机号或自定义帐号之一
     */
    public boolean isValidAccount(String userFlag) {
        // The result is true if any one of the three patterns matches, so a string may match more
        // than one of them.
        return isSystemAccount(userFlag) || isValidMobile(userFlag) || isCustomizeAccount(userFlag);
    }

    /**
     * 国内手机号: 合法手机号, 且不带区号或区号为+86
     */
    public boolean isChineseMobile(String mobile) {
        // isValidMobile runs first and rules out null before startsWith. For example,
        // "13800000000" and "+86-13800000000" pass, while "+1-2025550100" fails.
        return isValidMobile(mobile)
                && (!mobile.startsWith("+") || mobile.startsWith(UisConstants.CHINA_COUNTRY_CODE + "-"));
    }

    /**
     * 组队认证的好友手机号个数须在 1 到配置的最大数量之间
     */
    public boolean checkFriendMobileCount(int count) {
        // Example: with a maximum of 3, counts 1 to 3 pass and 0 and 4 fail. A maximum of 0
        // rejects every count.
        return count > 0 && count <= maxCheckFriendMobileCount;
    }

    /**
     * 非空且不全为空白
     */
    public static boolean strIsValid(String str) {
        // Example: null, "" and "   " are invalid, while " a " is valid. The string itself is not
        // trimmed for the caller.
        return str != null && !str.trim().isEmpty();
    }

    public static boolean portIsValid(int port) {
        // Port 0 is refused, so a config value of 0 for a missing port counts as invalid.
        return port > 0 && port <= 65535;
    }

    /**
     * Parses a decimal int. A null value (e.g. an absent Redis key) gives 0 silently; a value
     * that is not a number is logged and also gives 0.
     */
    public static int str2Int(long logIndex, String str) {
        // Example: " 42 " gives 42, while "4.2" and "99999999999" do not parse as int, so they are
        // logged and give 0.
        if (!strIsValid(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            logger.error("[lid:{}][{}] not a number: {}", logIndex, getClassName() + ".str2Int", str);
            return 0;
        }
    }

    /**
     * Parses a JSON object; null when the text is blank or not a JSON object. The text itself is
     * not logged, because requests may carry passwords.
     */
    public static JSONObject str2Json(long logIndex, String str) {
        if (!strIsValid(str)) {
            return null;
        }
        try {
            return JSON.parseObject(str);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] not a json object! detail:{}", logIndex, getClassName() + ".str2Json", e.getMessage());
            return null;
        }
    }
}
