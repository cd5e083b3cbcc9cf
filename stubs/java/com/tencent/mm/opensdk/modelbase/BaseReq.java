// Stand-in for WeChat's open SDK (BaseReq): a request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

/**
 * Not abstract and without checkArgs, unlike WeChat's BaseReq, so requests are never checked.
 */
public class BaseReq
{
	public String transaction;
}
