/*
 * Lets a plug-in expose its ResourceManager and look up its strings by name.
 */
package com.s1.lib.internal;

/** A plug-in that has its own resources. */
public interface ResourceProvider
{
	ResourceManager getResourceManager();

	String getString(String name);
}
