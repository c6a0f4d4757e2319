/*
 * Encrypts and decrypts text with a key derived from a passphrase; encrypt prepends its random IV
 * to the cipher bytes and decrypt splits them apart again, so a string is only readable by decrypt
 * with the same key text.
 */
package com.telletia.infra.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption with plain JDK crypto: AES/CBC/PKCS5Padding, key = SHA-256 of the key text,
 * a random 16-byte IV put before the cipher bytes, the whole in Base64 without line breaks.
 */
public class Protector
{
	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String plain, String key) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on each call makes two encryptions of the same text differ.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		// copyOf leaves room after the IV; the body then fills it, so a 5-byte text padded to one
		// 16-byte block gives 32 bytes, or 44 Base64 characters.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String cipherText, String key) throws Exception
	{
		// trim lets surrounding whitespace or newlines pass; fewer than 16 decoded bytes make the
		// IV spec throw.
		byte[] in = Base64.getDecoder().decode(cipherText.trim());
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception
	{
		// SHA-256 always yields 32 bytes, so key text of any length gives an AES-256 key.
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}
}
