/*
 * Encrypts and decrypts strings with DES under a fixed key. Both directions build a fresh Cipher
 * through cipher(mode) and treat the plain text as UTF-8.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 登录密码的 DES 加解密（DES/ECB/PKCS5Padding，密文为不换行的 Base64）。
 * 服务端用同一密钥解密。
 */
public class DesUtil {

	/** 密钥（取前 8 个字节），与 Encrypt 的调用方所用的占位密钥相同 */
	private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

	public static String encrypt(String data) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decrypt(String data) throws Exception {
		// Malformed Base64, bad padding or ciphertext from another key surfaces as an exception to
		// the caller.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// A new Cipher is built on every call, so the static methods share no mutable cipher
		// state.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}
}
