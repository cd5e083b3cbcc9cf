/*
 * decryptByPublicKey passes its arguments unchanged to the inherited decrypt.
 */
package com.ixlavik.lib.utils;

public class RsaUtil extends com.s1.lib.utils.RsaUtils {
	public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
		return decrypt(data, publicKey);
	}
}
