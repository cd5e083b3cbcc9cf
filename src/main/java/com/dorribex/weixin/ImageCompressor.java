/*
 * Re-encodes a too-large image as JPEG at falling quality; an image that already fits, or cannot
 * be decoded, is returned unchanged.
 */
package com.dorribex.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Lowers an image's JPEG quality step by step until it fits maxBytes (or quality 10 is reached). */
final class ImageCompressor
{
	static byte[] compress(byte[] image, int maxBytes)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Qualities go 90, 80, and so on down to 10, stopping at the first result within maxBytes,
		// so the final bytes may still exceed maxBytes.
		for (int quality = 90; bitmap != null && image.length > maxBytes && quality > 0; quality -= 10)
		{
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			image = out.toByteArray();
		}
		return image;
	}
}
