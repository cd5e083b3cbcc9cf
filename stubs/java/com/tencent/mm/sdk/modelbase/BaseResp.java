// Stand-in for WeChat's older SDK (BaseResp): the WeChat app's answer to a request.
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode, whereas WeChat's also carries errStr and transaction.
 */
public class BaseResp
{
	public interface ErrCode
	{
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
