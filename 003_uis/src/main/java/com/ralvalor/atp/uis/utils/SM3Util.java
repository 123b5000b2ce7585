/*
 * Turns a string into the lowercase hex text of SM3Digest.hash over its UTF-8 bytes.
 */
package com.ralvalor.atp.uis.utils;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * 密码摘要: 库中保存的是密码的SM3摘要(小写十六进制, 64位)
 */
public class SM3Util {

    public static String getSM3Str(String str) {
        return Hex.toHexString(SM3Digest.hash(str.getBytes(StandardCharsets.UTF_8)));
    }
}
