/*
 * Helpers that turn a file path into a scaled bitmap and a bitmap into JPEG bytes.
 */
package com.dorribex.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Thumbnails and image bytes for WeChat messages. */
final class ImageUtil
{
	/** The image at path scaled to width x height, or null when there is none. */
	static Bitmap loadThumbBitmap(String path, int width, int height, boolean filter)
	{
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		// Scales to exactly width by height, ignoring the aspect ratio; filter turns on smoothing
		// while scaling.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// Recycling happens after compress, so the bytes are complete, but the bitmap cannot be
		// used afterwards.
		if (recycle) bitmap.recycle();
		return out.toByteArray();
	}
}
