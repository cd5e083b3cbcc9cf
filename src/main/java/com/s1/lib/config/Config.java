/*
 * Holds one shared path, null until SdkConfig.load sets it with a trailing slash.
 */
package com.s1.lib.config;

public class Config
{
	/** Where images to share are saved; SdkConfig makes it in the app's cache when it loads. */
	public static String IMG_SAVE_DIR;
}
