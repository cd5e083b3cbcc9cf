/*
 * encode uses the basic encoder, with no line breaks; decoding uses the MIME decoder, which skips
 * line breaks and other characters outside the alphabet.
 */
package com.ixlavik.security.codec.base64;

import java.util.Base64;

/** Base64 (RFC 4648, padded) over java.util.Base64. */
public class Base64Codec {
	public byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public byte[] decode(String text) {
		return decodeBase64(text);
	}

	public static byte[] decodeBase64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
