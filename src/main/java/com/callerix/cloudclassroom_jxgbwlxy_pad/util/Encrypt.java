/*
 * Stores a string AES-encrypted in the user_info preferences under "info" and hands it back still
 * encrypted. Callers turn it into plain text with decrypt(key, data). Every cipher is keyed by the
 * MD5 digest of the key string, so any string length becomes a 16-byte key.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录信息（Login 的 JSON）的加密保存：AES，密钥为 key 的 MD5。
 */
public class Encrypt {

	/** 与调用方 decrypt 时传入的密钥相同 */
	private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	private static final String PREFS = "user_info";

	public static void saveUserInfo(Context context, String json) throws Exception {
		// commit writes the value before returning, so a getUserInfo right after sees the new
		// ciphertext.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("info", encrypt(KEY, json)).commit();
	}

	/** 保存的密文，没有时为 null */
	public static String getUserInfo(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("info", null);
	}

	public static void deleteUserInfo(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("info").commit();
	}

	private static String encrypt(String key, String data) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")),
				Base64.NO_WRAP);
	}

	/**
	 * Encryption always uses KEY, but decryption takes any key string. A key that differs from KEY
	 * yields wrong text or an exception.
	 */
	public static String decrypt(String key, String data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)),
				"UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always produces 16 bytes, which is exactly the AES-128 key length.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "AES"));
		return cipher;
	}
}
