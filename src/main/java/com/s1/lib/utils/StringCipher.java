/*
 * Encrypts and decrypts UTF-8 text with AES, turning the cipher bytes into Base64 without line
 * breaks and back.
 */
package com.s1.lib.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES over a key made from the given text; the cipher text is Base64. */
public class StringCipher
{
	private final SecretKeySpec key;

	public StringCipher(String key)
	{
		// The key is the first 16 characters of the lowercase hex MD5 of the text, taken as bytes,
		// which makes a 128-bit AES key.
		this.key = new SecretKeySpec(Arrays.copyOf(md5(key).getBytes(), 16), "AES");
	}

	public String encrypt(String text) throws Exception
	{
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception
	{
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception
	{
		// A new Cipher is made for each call.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}

	static String md5(String text)
	{
		try
		{
			// %032x pads with leading zeros, so a digest that starts with zero bits still gives 32
			// hex characters.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
