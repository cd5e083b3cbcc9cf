// Stand-in for WeChat's older SDK (WXAPIFactory) and for the WeChat app behind it, which can't be had here.
// The app counts as installed when the package com.tencent.mm is; as the app does, it answers a payment by
// starting the paying app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands the answer over:
// unpaid (ERR_COMM) unless a test sets answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory
{
	/** What the WeChat user's payment comes to (a BaseResp.ErrCode), and the installed app's API level. */
	public static int answer = BaseResp.ErrCode.ERR_COMM;
	public static int supportApi = 0x22000001;
	/** The answer that the app started for the last request, set before the request is. */
	public static Intent answered;
	public static volatile BaseReq request;

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI()
		{
			public boolean registerApp(String appId)
			{
				return true;
			}

			public boolean isWXAppInstalled()
			{
				try
				{
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return false;
				}
			}

			public int getWXAppSupportAPI()
			{
				return isWXAppInstalled() ? supportApi : 0;
			}

			public boolean sendReq(BaseReq req)
			{
				answered = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("errCode", answer);
				request = req;
				context.startActivity(answered);
				return true;
			}

			// Any intent is answered here and true is always returned, with ERR_COMM when the
			// intent carries no errCode, whereas the WeChat SDK's handleIntent returns false for
			// an intent that the WeChat app did not send.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
			{
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
