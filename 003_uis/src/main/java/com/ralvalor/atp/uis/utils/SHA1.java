/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters.
 */
package com.ralvalor.atp.uis.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

/**
 * SHA-1 摘要, 小写十六进制
 */
public class SHA1 {

    public static String getSHA1ofStr(String str) {
        try {
            // Uses a fresh MessageDigest per call, so concurrent calls share no state.
            return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // every JVM ships SHA-1
            throw new IllegalStateException(e);
        }
    }
}
