package com.ixlavik.android.wechat;

/** Readies WeChat pay before an order request. */
public class WechatPayHelper {
	/** Nothing to ready here: the plug-in registers with WeChat itself, and the request is signed with the stored token. */
	public static void prepare() {
	}
}
