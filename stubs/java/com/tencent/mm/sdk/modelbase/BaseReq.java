// Stand-in for WeChat's older SDK (BaseReq): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike WeChat's older BaseReq, which has a transaction field.
 */
public abstract class BaseReq
{
}
