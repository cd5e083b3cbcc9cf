/*
 * Decodes Base64 text with Android's default flags; malformed input throws
 * IllegalArgumentException.
 */
package com.s1.common.codec.binary;

import android.util.Base64;

public class Base64Decoder
{
	public byte[] decode(String text)
	{
		return Base64.decode(text, Base64.DEFAULT);
	}
}
