/*
 * Asks sns/qq_templet for a template by id and channel, parses its result object into a Templet,
 * and answers the listener with either the template or an ANSError.
 */
package com.dorribex.tencent.qq;

import com.dorribex.tencent.qq.bean.QQTemplet;
import com.s1.lib.internal.NetworkManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.SdkConfig;

import java.util.HashMap;

import org.json.JSONObject;

/** Fetches a QQ share template (title, text, link, image) by its identifier from the server. */
final class TempletLoader
{
	interface TempletListener
	{
		void onAnalyseReady(QQTemplet.Templet templet);

		void onFailed(ANSError error);
	}

	static void loadTemplet(String templetIdentifier, final TempletListener listener)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("templet_id", templetIdentifier);
		params.put("channel_id", SdkConfig.getInstance().getChannelId());
		NetworkManager.request("GET", "sns/qq_templet", params, 16777216, null, new RequestCallback()
		{
			@Override
			public void onSuccess(Object response)
			{
				try
				{
					// title, text and link are required, so a missing one throws and becomes
					// onFailed; img_url is optional and yields an empty string when absent.
					JSONObject json = new JSONObject((String) response).getJSONObject("result");
					QQTemplet.Templet templet = new QQTemplet.Templet();
					templet.title = json.getString("title");
					templet.text = json.getString("text");
					templet.link = json.getString("link");
					templet.imageUrl = json.optString("img_url");
					// Called inside the try: if onAnalyseReady throws, the same listener then also
					// gets onFailed.
					listener.onAnalyseReady(templet);
				}
				catch (Exception e)
				{
					listener.onFailed(new ANSError("bad templet: " + e.getMessage()));
				}
			}

			@Override
			public void onFail(ServerError error)
			{
				// A server failure passes only its err_detail text on.
				listener.onFailed(new ANSError(error.err_detail));
			}
		});
	}
}
