/*
 * Reads game_uid_disabled from SdkConfig; only "true", in any letter case, gives true, and a
 * missing value gives false.
 */
package com.s1.lib.config;

import com.s1.lib.internal.SdkConfig;

public class AppConfig
{
	/** The setting game_uid_disabled: when "true", logins skip the player-id look-up. */
	public static boolean isGameUidDisabled()
	{
		return Boolean.parseBoolean(SdkConfig.getInstance().getConfigValue("game_uid_disabled"));
	}
}
