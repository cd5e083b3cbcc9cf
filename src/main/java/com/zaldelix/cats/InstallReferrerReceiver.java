/*
 * Passes each install-referrer broadcast to three receivers in turn, Garlador's ReferralReceiver,
 * WReceiver and InstallReceiver, with the same context and intent.
 */
package com.zaldelix.cats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.garlador.garlador.ReferralReceiver;

import com.syrira.sdk.receivers.WReceiver;
import com.zf.analytics.InstallReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		new ReferralReceiver().onReceive(context, intent);

		new WReceiver().onReceive(context, intent);

		new InstallReceiver().onReceive(context, intent);
	}
}
