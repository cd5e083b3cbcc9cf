/*
 * Puts player_id and extra_info into GET parameters and hands them to HttpHelper, which is asked
 * to parse the answer as a SocialLoginId for cb.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.SocialLoginId;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestCallback;

import java.util.HashMap;

/** Asks the account server for the player's open id and session id (a SocialLoginId). */
final class OpenIdRequest
{
	static void send(String playerId, String extraInfo, RequestCallback cb)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("player_id", playerId);
		params.put("extra_info", extraInfo);
		HttpHelper.request("GET", "account/get_openid", params, 257, SocialLoginId.class, cb);
	}
}
