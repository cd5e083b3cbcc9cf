// Stand-in for QQ's open SDK (UserInfo) and QQ's profile service behind it: it answers the signed-in
// user's profile, or the error that failure holds (a test sets it to see the service fail).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo
{
	private final QQToken token;
	public static volatile String failure;

	public UserInfo(Context context, QQToken token)
	{
		this.token = token;
	}

	public void getUserInfo(IUiListener listener)
	{
		if (failure != null)
		{
			listener.onError(new UiError(failure));
			return;
		}
		try
		{
			// Answers at once with a made-up nickname, without the network call that QQ's SDK
			// makes.
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ " + token.getOpenId().substring(0, 8)));
		}
		catch (Exception e)
		{
			listener.onError(new UiError("not signed in"));
		}
	}
}
