/*
 * A plain holder whose public fields the caller fills; toString prints every field except sign.
 */
package com.ixlavik.android.wechat.bean;

/** The order server's answer to a WeChat payments/create: the order and the prepaid WeChat payment of it. */
public class Payment {
	public String id;
	public String appid;
	public String noncestr;
	public String packagevalue;
	public String partnerid;
	public String prepayid;
	public String timestamp;
	public String sign;
	/**
	 * Stays 0 when never set.
	 */
	public long created;

	@Override
	public String toString() {
		return "Payment{id=" + id + ", appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid
				+ ", noncestr=" + noncestr + ", timestamp=" + timestamp + ", packagevalue=" + packagevalue
				+ ", created=" + created + "}";
	}
}
