/*
 * Encrypts strings with XXTEA and returns lowercase hex. Source bytes are packed little-endian
 * into ints plus a trailing byte-count int, the key is packed without one, btea scrambles the data
 * ints in place, and they are unpacked to bytes and then hex.
 */
package com.almetor.footballapp.utils.crypto;

import java.io.UnsupportedEncodingException;

public class XxteaCipher {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * 原始内容加密业务
     *
     * @param src     原始内容
     * @param charset 编码格式
     * @param key     密钥
     * @return 加密后内容的hex字符串
     */
    public static String encrypt(final String src, final String charset, String key) {
        byte[] data = new byte[0];

        try {
            // On an unsupported charset the trace is printed and data stays empty, so an empty
            // string is returned.
            data = encryptBytes(src.getBytes(charset), key.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new String(toHexChars(data));
    }

    /**
     * 加密数据操作
     *
     * @param src 原始字节
     * @param key key
     * @return 加密后数据字节
     */
    public static byte[] encryptBytes(byte[] src, byte[] key) {
        // Empty input comes back unchanged. Non-empty input always yields at least two ints with
        // the length int added, so btea runs its rounds; 5 bytes give 3 ints and a 12-byte result.
        if (src.length != 0) {
            int[] data = btea(bytesToInts(src, true), bytesToInts(key, false));
            src = intsToBytes(data, false);
        }

        return src;
    }

    //将整型数组按低位在前转为字节数组
    private static byte[] intsToBytes(int[] ints, boolean includeLength) {
        int maxLength = ints.length << 2;
        byte[] bytes = null;
        int index = -1;

        if (includeLength) {
            index = ints[ints.length - 1];
            if (index > maxLength) {
                return null;
            }

            bytes = new byte[index];
        } else {
            bytes = new byte[maxLength];
            index = bytes.length;
        }

        for (int i = 0; i < index; i++) {
            // Byte i is taken from int i/4, shifted right by 8*(i%4) and masked to 8 bits.
            bytes[i] = (byte) ((ints[i >>> 2]) >>> ((i & 3) << 3) & 0xff);
        }

        return bytes;
    }

    public static char[] toHexChars(byte[] data) {
        int length = data.length;
        char[] chs = new char[length << 1];
        int index = 0;

        for (int i = 0; i < length; i++) {
            chs[index++] = HEX_DIGITS[(data[i] & 0xf0) >>> 4];
            chs[index++] = HEX_DIGITS[data[i] & 0x0f];
        }

        return chs;
    }

    private static int[] bytesToInts(byte[] bytes, boolean includeLength) {
        //bytes.length & 3为bytes.length除以4的余数，余0则执行bytes.length >>>2, 否则执行(bytes.length >>>2) + 1
        int length = ((bytes.length & 3) == 0) ? (bytes.length >>> 2) : ((bytes.length >>> 2) + 1);
        int[] data = includeLength ? new int[length + 1] : new int[length];

        if (includeLength) {
            data[length] = bytes.length;
        }

        length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Example: bytes 0x01, 0x02 pack into the int 0x0201; unused high bytes of the last
            // int stay zero.
            data[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }

        return data;
    }

    /**
     * XXTEA加密算法
     *
     * @return
     */
    public static int[] btea(int[] v, int[] k) {
        int n = v.length - 1;
        if (n >= 1) {
            // Short keys are zero-padded to four ints; longer keys only ever use ints 0 to 3,
            // since p & 3 ^ e stays in that range.
            if (k.length < 4) {
                int[] key = new int[4];
                System.arraycopy(k, 0, key, 0, k.length);
                k = key;
            }

            int z = v[n], y = v[0], sum = 0, e = 0, delta = 0x9e3779b9;
            // Longer data gets fewer rounds: 3 ints give 6 + 52/3 = 23 rounds.
            int p, q = 6 + 52 / (n + 1);

            while (q-- > 0) {
                sum = sum + delta;
                e = (sum >>> 2) & 3;

                for (p = 0; p < n; p++) {
                    y = v[p + 1];
                    z = v[p] + (((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z)));
                    v[p] = z;
                }

                // The last word wraps round with v[0] as its successor; p equals n here after the
                // loop.
                y = v[0];
                z = v[n] += ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
            }
        }

        return v;
    }

}
