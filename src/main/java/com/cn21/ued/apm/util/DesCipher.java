/*
 * Encrypts text with DES in CBC mode: a caller sets the key string with setKey and then calls
 * encrypt, which derives both the DES key and the IV from that one string and returns Base64.
 */
package com.cn21.ued.apm.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密（DES/CBC/PKCS5Padding）。密钥为会话密钥的 UTF-8 字节（取前 8 字节），向量同为密钥的前 8
 * 字节；结果为不换行的 Base64，可直接作为 HTTP 头的值。
 */
public final class DesCipher {

	/**
	 * Set by setKey; encrypt throws NullPointerException while it is still null.
	 */
	private String key;

	public void setKey(String key) {
		this.key = key;
	}

	public String encrypt(String plainText) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The key string must give at least 8 UTF-8 bytes, since both DESKeySpec and the 8-byte IV
		// taken from offset 0 throw on shorter input; bytes past the eighth are ignored.
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		// A new Cipher is made on every call, so no cipher state carries over between calls.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(keyBytes, 0, 8));
		// PKCS5 padding always adds 1 to 8 bytes, so an empty plaintext still gives one 8-byte
		// block, which is 12 Base64 characters.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
