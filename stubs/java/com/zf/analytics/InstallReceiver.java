// Stand-in for the game engine's install-referrer receiver: it only logs the referrer.
package com.zf.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("InstallReceiver", "referrer " + intent.getStringExtra("referrer"));
	}
}
