/*
 * Reads account_list_enabled from SdkConfig; only "true", in any letter case, enables it, and a
 * missing value gives false.
 */
package com.s1.lib.config;

import com.s1.lib.internal.SdkConfig;

public class LoginConfig
{
	/** The setting account_list_enabled. */
	public static boolean isAccountListEnabled()
	{
		return Boolean.parseBoolean(SdkConfig.getInstance().getConfigValue("account_list_enabled"));
	}
}
