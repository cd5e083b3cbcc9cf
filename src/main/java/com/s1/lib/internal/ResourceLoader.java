/*
 * The same ResourceManager under another name, with the same constructor.
 */
package com.s1.lib.internal;

import android.content.Context;

public class ResourceLoader extends ResourceManager
{
	public ResourceLoader(Context context)
	{
		super(context);
	}
}
