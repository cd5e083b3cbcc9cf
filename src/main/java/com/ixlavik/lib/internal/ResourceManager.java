/*
 * Adds single-file registration and a commit step to the s1 ResourceManager.
 */
package com.ixlavik.lib.internal;

import android.content.Context;

public class ResourceManager extends com.s1.lib.internal.ResourceManager {
	public ResourceManager(Context context) {
		super(context);
	}

	public void addStringPath(String dir, String type, String file) {
		addResourceFiles(dir, type, new String[] { file });
	}

	public void commit() {
		// Files added with addStringPath are read only when commit runs load.
		load();
	}
}
