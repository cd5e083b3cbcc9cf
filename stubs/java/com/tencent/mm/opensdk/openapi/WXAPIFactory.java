// Stand-in for WeChat's open SDK (WXAPIFactory) and for the WeChat app behind it, which can't be had here.
// As the app does, it answers each request by starting the app's <package>.wxapi.WXEntryActivity, whose
// handleIntent hands the answer over: the user's choice (answer, done unless a test sets it) and, for a
// sign-in, a new authorisation code.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory
{
	/** What the WeChat user does with the next requests (a BaseResp.ErrCode). */
	public static int answer = BaseResp.ErrCode.ERR_OK;

	/** The requests that WeChat got, in order. */
	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI()
		{
			public boolean registerApp(String appId)
			{
				return true;
			}

			// Always true, whereas WeChat's checks whether the WeChat app is installed.
			public boolean isWXAppInstalled()
			{
				return true;
			}

			public int getWXAppSupportAPI()
			{
				// A fixed value, where WeChat's reads it from the installed WeChat app.
				return 0x21020001;
			}

			public boolean sendReq(BaseReq req)
			{
				sent.add(req);
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("errCode", answer).putExtra("transaction", req.transaction).putExtra("auth", req instanceof SendAuth.Req);
				if (answer == BaseResp.ErrCode.ERR_OK) intent.putExtra("code", UUID.randomUUID().toString());
				context.startActivity(intent);
				return true;
			}

			// Accepts any intent, whereas WeChat's returns false for one that WeChat did not send.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
			{
				BaseResp resp = new BaseResp();
				if (intent.getBooleanExtra("auth", false))
				{
					resp = new SendAuth.Resp();
					((SendAuth.Resp) resp).code = intent.getStringExtra("code");
				}
				resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra("transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
