// Stand-in for the game engine's logger.
package com.zf3.core;

import android.util.Log;

public class ZLog
{
	public static void taggedError(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
