/*
 * Builds strings of uniformly random decimal digits from one shared SecureRandom.
 */
package com.ralvalor.atp.uis.utils;

import java.security.SecureRandom;

/**
 * 随机数字串(短信验证码、授权码ID、授权激活码、二维码ID)
 */
public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Leading zeros can occur, such as 004217 for length 6, so the result has to stay a
            // string.
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
