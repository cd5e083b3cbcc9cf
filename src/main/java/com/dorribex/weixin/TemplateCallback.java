/*
 * Saves a successful template response in the given preferences, records the current time under
 * "time", then passes the response to the listener. On a server failure it passes null, so
 * listeners must handle null.
 */
package com.dorribex.weixin;

import android.content.SharedPreferences;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ResultListener;
import com.s1.lib.internal.ServerError;

/** Keeps the server's share template (session type 5 under "weixin", others under "friends") and hands it on; null when there is none. */
final class TemplateCallback implements RequestCallback
{
	private final int dialogType;
	private final SharedPreferences preferences;
	private final ResultListener listener;

	TemplateCallback(WeixinPlugin plugin, int dialogType, SharedPreferences preferences, ResultListener listener)
	{
		this.dialogType = dialogType;
		this.preferences = preferences;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object response)
	{
		// commit() writes synchronously, so the saved copy exists before the listener runs. Both
		// keys share one "time" entry, so saving either overwrites the other's timestamp.
		preferences.edit().putString(dialogType == 5 ? "weixin" : "friends", (String) response).putLong("time", System.currentTimeMillis()).commit();
		listener.onResult(response);
	}

	@Override
	public void onFail(ServerError error)
	{
		listener.onResult(null);
	}
}
