/*
 * Reads an app asset as UTF-8 text; each getInstance call makes a new reader around the given
 * context.
 */
package com.s1.lib.internal;

import android.content.Context;

import com.s1.lib.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader
{
	private final Context context;

	private AssetReader(Context context)
	{
		this.context = context;
	}

	public static AssetReader getInstance(Context context)
	{
		return new AssetReader(context);
	}

	/** The asset's text, or "" when there is none. */
	public String readText(String path)
	{
		try (InputStream in = context.getAssets().open(path))
		{
			return new String(StreamUtils.readBytes(in), "UTF-8");
		}
		catch (IOException e)
		{
			// A missing or unreadable asset gives "" rather than an error, so an absent values
			// file simply yields no entries.
			return "";
		}
	}
}
