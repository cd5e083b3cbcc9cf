/*
 * Static flags that stay 0 and false until SdkConfig.load fills them.
 */
package com.s1.lib.config;

/** Set from sdk_config.properties (server_mode, debug) when SdkConfig loads. */
public class SdkSettings
{
	/** 1: the production order host. */
	public static int SERVER_MODE;
	public static boolean DEBUG;
}
