/*
 * Holds one share: the app's data copied from ShareConfig, the referral code that names it, and
 * the link that createUri builds from that code. The pending and synced flags are set through
 * package methods.
 */
package co.garlador.garlador;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** A share of a recording: its URL, the data the app attached and the referral code it carries. */
public class Share
{
	private String url;
	/**
	 * Starts empty and getData returns this live map, so callers such as ShareConfig.createShare
	 * add to it in place.
	 */
	private Map<String, String> data = new HashMap<String, String>();
	private ReferralCode referralCode;
	private boolean pending;
	private boolean synced;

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

	public String getShareId()
	{
		// Null until a referral code is set.
		return referralCode == null ? null : referralCode.getShareId();
	}

	void setPending(boolean pending)
	{
		this.pending = pending;
	}

	boolean isSynced()
	{
		return synced;
	}

	void setSynced(boolean synced)
	{
		this.synced = synced;
	}

	/** Makes this share's link, https://domain/path?referralCode=code, and keeps it as the URL. */
	Uri createUri(ReferralCode code, String domain, String path)
	{
		Uri.Builder builder = new Uri.Builder().scheme("https").authority(domain);
		if (path != null)
		{
			// appendEncodedPath adds the path without escaping it, so it must already be
			// URL-encoded.
			builder.appendEncodedPath(path);
		}
		Uri uri = builder.appendQueryParameter(CaptureUtils.REFERRAL_PARAMETER, code.toString()).build();
		// Stores the link as the share's URL, so getUrl returns null until createUri has run.
		url = uri.toString();
		return uri;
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
