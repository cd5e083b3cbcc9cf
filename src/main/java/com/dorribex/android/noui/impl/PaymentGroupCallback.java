/*
 * On success, stores the answer as it comes, untyped, in the plugin's account.paymentGroup. A
 * failure is only logged and leaves any earlier group in place.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;

/** Keeps the player's payment group (get_player_payment_group) on the account. */
final class PaymentGroupCallback implements RequestCallback
{
	final UserLoginPlugin plugin;

	PaymentGroupCallback(UserLoginPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public void onSuccess(Object group)
	{
		plugin.account.paymentGroup = group;
	}

	@Override
	public void onFail(ServerError error)
	{
		LogUtil.e("UserLoginPlugin", "Get payment group error." + error);
	}
}
