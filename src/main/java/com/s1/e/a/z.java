/*
 * Puts string pairs into the inherited ResultExtras map; a only forwards to put.
 */
package com.s1.e.a;

/** Result extras built pair by pair. */
public class z extends com.s1.core.data.ResultExtras
{
	public void a(String key, String value)
	{
		put(key, value);
	}
}
