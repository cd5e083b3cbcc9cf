/*
 * Recovers data encrypted with an RSA private key, using the matching public key given as Base64
 * X.509 text and PKCS#1 padding.
 */
package com.s1.lib.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils
{
	/** Decrypts data that the private key encrypted, with the public key (X.509, Base64). */
	public static byte[] decrypt(byte[] data, String publicKey) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
		// doFinal handles a single block, so data must fit in one key-sized block.
		return cipher.doFinal(data);
	}
}
