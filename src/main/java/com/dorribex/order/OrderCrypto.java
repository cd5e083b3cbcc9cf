/*
 * Encrypts text under an RSA public key given as base64 X.509 bytes, chunk by chunk, and joins the
 * blocks into one unwrapped base64 string.
 */
package com.dorribex.order;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Wraps an order request for the order server: RSA (PKCS#1) blocks under its public key, as base64. */
final class OrderCrypto {
	static String encrypt(String plain, String publicKeyText) throws Exception {
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyText, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = plain.getBytes("UTF-8");
		// PKCS#1 padding takes 11 bytes per block. A 1024-bit key gives 128 - 11 = 117 plain
		// bytes, so 300 UTF-8 bytes become chunks of 117, 117 and 66 bytes and yield 384 bytes of
		// ciphertext.
		int block = key.getModulus().bitLength() / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
