/*
 * Computes SM3 hashes and HMAC-SM3 tags with Bouncy Castle, creating a new engine on each call so
 * that calls share no state.
 */
package com.ralvalor.atp.uis.utils;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM3 (GB/T 32905-2016) digests, computed by Bouncy Castle.
 */
public class SM3Digest {

    public static byte[] hash(byte[] data) {
        // The name is fully qualified because this class reuses the library class's simple name.
        // The result is 32 bytes.
        org.bouncycastle.crypto.digests.SM3Digest digest = new org.bouncycastle.crypto.digests.SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * HMAC (RFC 2104) over SM3.
     */
    public static byte[] hmac_sm3(byte[] key, byte[] data) {
        HMac mac = new HMac(new org.bouncycastle.crypto.digests.SM3Digest());
        // Accepts keys of any length; HMac itself hashes keys longer than the 64-byte block.
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
