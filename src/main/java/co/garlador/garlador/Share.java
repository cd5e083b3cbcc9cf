package co.garlador.garlador;

import java.util.HashMap;
import java.util.Map;

/** A share of a recording: its URL, the data the app attached and the referral code it carries. */
public class Share
{
	private String url;
	private Map<String, String> data = new HashMap<String, String>();
	private ReferralCode referralCode;

	public Share()
	{
	}

	public String getUrl()
	{
		return url;
	}

	public Map<String, String> getData()
	{
		return data;
	}

	public ReferralCode getReferralCode()
	{
		return referralCode;
	}

	public void setReferralCode(ReferralCode referralCode)
	{
		this.referralCode = referralCode;
	}

	@Override
	public String toString()
	{
		return "Share{url=" + url + ", referralCode=" + referralCode + ", data=" + data + "}";
	}
}
