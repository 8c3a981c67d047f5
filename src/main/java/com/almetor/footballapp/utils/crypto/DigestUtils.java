/*
 * Computes message digests of strings and returns them as lowercase hex, with md5 as the shortcut.
 * digest encodes source and optional key as UTF-8, digestBytes feeds the source and then the key
 * into one MessageDigest, and digestHex turns the bytes into hex through toHex. Empty input or any
 * failure yields an empty string rather than an exception.
 */
package com.almetor.footballapp.utils.crypto;

import android.text.TextUtils;

import com.almetor.footballapp.utils.LogUtils;

import java.security.MessageDigest;

public class DigestUtils {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * @param src
     * @param key 此处可以传null.md5，sha1等摘要算法怎么可能有key
     * @return
     */
    public static String md5(final String src, final String key) {
        // The 16-byte MD5 output becomes 32 hex characters.
        return digest(src, key, "MD5");
    }

    /**
     * Returns an empty string when src is empty or an exception is logged; an empty key is treated
     * as no key.
     */
    public static String digest(String src, String key, String algorithm) {
        String result = "";
        if (!TextUtils.isEmpty(src)) {
            try {
                byte[] keyBytes = null;
                if (!TextUtils.isEmpty(key)) {
                    keyBytes = key.getBytes("UTF-8");
                }
                result = digestHex(src.getBytes("UTF-8"), keyBytes, algorithm);
            } catch (Exception e) {
                LogUtils.log("digest error:" + e);
            }
        }

        return result;
    }

    /**
     * Each byte becomes two chars, high nibble first: 0xa7 gives "a7". The buffer holds end*2
     * chars, which digestHex fills exactly by passing start 0.
     */
    public static String toHex(byte[] data, int start, int end) {
        int len = end * 2;
        char[] chars = new char[len];
        int index = 0;

        for (int i = start; i < end; i++) {
            chars[index++] = HEX_DIGITS[(data[i] & 0xff) >> 4];
            chars[index++] = HEX_DIGITS[data[i] & 0xf];
        }

        return new String(chars);
    }

    public static String digestHex(byte[] src, byte[] key, String algorithm) {
        byte[] data = digestBytes(src, key, algorithm);
        return data == null ? "" : toHex(data, 0, data.length);
    }

    /**
     * Passing the key to digest() appends it after src, so the result is the digest of src
     * followed by key. Returns null for empty src or an unknown algorithm, since getInstance
     * throws and the catch logs it.
     */
    public static byte[] digestBytes(byte[] src, byte[] key, String algorithm) {
        byte[] data = null;

        if (src != null && src.length != 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(src);
                if (key != null && key.length != 0) {
                    data = digest.digest(key);
                } else {
                    data = digest.digest();
                }

                digest.reset();
            } catch (Exception e) {
                LogUtils.log("digest error:" + e);
            }
        }

        return data;
    }
}
