// Stand-in for QQ's open SDK (Tencent) and for the QQ app behind it, which can't be had here. As the app
// does, it opens for a sign-in (request code 11101) or a share (10103) with startActivityForResult; the
// app's answer rides in that intent ("key_response"). The host activity hands the result back through
// onActivityResultData, which answers the listener once a request: done, or cancelled when the user backed
// out (any result but RESULT_OK).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent
{
	private static final Set<Integer> pending = new HashSet<Integer>();

	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresAt;

	private Tencent(String appId)
	{
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		open(activity, 10103, new Intent("com.tencent.qq.share").putExtras(params).putExtra("key_response", "{\"ret\":0}"));
	}

	/** The QQ user signs in: the app answers with this app's openid for the user and a new token. */
	public int login(Activity activity, String scope, IUiListener listener)
	{
		String token = UUID.randomUUID().toString().replace("-", "");
		String user = UUID.nameUUIDFromBytes(appId.getBytes()).toString().replace("-", "").toUpperCase();
		String response = "{\"ret\":0,\"openid\":\"" + user + "\",\"access_token\":\"" + token + "\",\"pay_token\":\"" + token.substring(16) + "\",\"expires_in\":7776000,\"pf\":\"openmobile_android\",\"pfkey\":\"" + token.substring(0, 16) + "\"}";
		open(activity, 11101, new Intent("com.tencent.qq.login").putExtra("scope", scope).putExtra("key_response", response));
		return 0;
	}

	private static void open(Activity activity, int requestCode, Intent intent)
	{
		pending.add(requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener)
	{
		if (!pending.remove(requestCode)) return false;
		if (resultCode != Activity.RESULT_OK) listener.onCancel();
		else
		{
			try
			{
				listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
			}
			catch (Exception e)
			{
				listener.onError(new UiError("no answer from QQ: " + e));
			}
		}
		return true;
	}

	public boolean isSessionValid()
	{
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void logout(Context context)
	{
		accessToken = null;
		openId = null;
	}

	public QQToken getQQToken()
	{
		return new QQToken(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn)
	{
		this.accessToken = accessToken;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public void setOpenId(String openId)
	{
		this.openId = openId;
	}
}
