/*
 * Fetches an image synchronously with the shared client and decodes it to a Bitmap; the call
 * blocks, so Android needs it off the main thread.
 */
package com.s1.lib.internal;

import android.graphics.BitmapFactory;


import java.io.IOException;

public class NetworkManager extends HttpHelper
{
	/** The image at the URL (a Bitmap), fetched on the calling thread, or null. */
	public static Object loadImage(String url)
	{
		try (okhttp3.Response response = RequestHelper.getClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute())
		{
			return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
		}
		catch (IOException | IllegalArgumentException e)
		{
			// A malformed URL throws IllegalArgumentException in the request builder, and that,
			// like an IO failure or a non-2xx answer, gives null.
			return null;
		}
	}
}
