/*
 * Converts bytes to lowercase hex and back, two characters per byte, and returns null on bad input
 * instead of throwing.
 */
package com.cn21.ued.apm.util;

/**
 * 字节数组与十六进制字符串互转
 */
public final class HexCodec {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * @return 小写十六进制字符串，输入为 null 时为 null
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The unsigned shift and the mask give the high nibble whatever the sign: byte -1
			// (0xff) maps to index 15 twice, giving "ff".
			chars[i * 2] = DIGITS[(bytes[i] >>> 4) & 0x0f];
			chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * @return 字节数组；null、奇数长度或含非十六进制字符时为 null
	 */
	public static byte[] fromHexString(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts both upper and lower case and returns -1 for any other
			// character, so "0A" gives 10 and "0g" gives null.
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
