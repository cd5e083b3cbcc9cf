/*
 * Static account-server settings, null and 0 until SdkConfig.load runs; RequestHelper puts baseUrl
 * in front of relative paths.
 */
package com.s1.lib.config;

/** The account server: set from sdk_config.properties (server_base_url, server_environment) when SdkConfig loads. */
public class ServerConfig
{
	public static int environment;
	/** Ends with "/". */
	public static String baseUrl;
}
