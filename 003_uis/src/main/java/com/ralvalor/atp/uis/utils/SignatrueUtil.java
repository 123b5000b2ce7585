package com.ralvalor.atp.uis.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.safecenter.uas.token.bean.PayloadInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the payload of the id_token that UAS returns for an accredit code. The token is a JWT
 * (header.payload.signature, base64url) signed with HMAC-SHA256 under the grant secret; the
 * payload is returned only when the signature matches and the token (exp, seconds) has not
 * expired.
 */
public class SignatrueUtil {

    public static PayloadInfo getPayloadInfo(String idToken, String secret) throws GeneralSecurityException {
        // split drops trailing empty strings, so "a.b." yields two parts and is rejected.
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) {
            throw new SignatureException("id_token is not a signed JWT");
        }
        // Malformed base64url in any part throws IllegalArgumentException, not a
        // GeneralSecurityException.
        Base64.Decoder decoder = Base64.getUrlDecoder();
        JSONObject header = JSON.parseObject(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
        // Only HS256 is accepted, so a header naming any other algorithm, none included, fails
        // before the MAC is computed.
        if (header == null || !"HS256".equals(header.getString("alg"))) {
            throw new SignatureException("unsupported id_token algorithm");
        }

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The MAC covers the encoded header and payload exactly as received, not re-encoded JSON.
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        // The comparison is constant-time, and the payload is parsed only after the signature
        // matches.
        if (!MessageDigest.isEqual(expected, decoder.decode(parts[2]))) {
            throw new SignatureException("id_token signature mismatch");
        }

        String payload = new String(decoder.decode(parts[1]), StandardCharsets.UTF_8);
        Long exp = JSON.parseObject(payload).getLong("exp");
        // exp is in seconds, so it is scaled to milliseconds here. A token without exp never
        // expires in this check.
        if (exp != null && exp * 1000 < System.currentTimeMillis()) {
            throw new SignatureException("id_token expired");
        }
        return JSON.parseObject(payload, PayloadInfo.class);
    }
}
