/*
 * Built either locally from a link, with the referral code parsed into data, or by Gson from a
 * server notification through the private constructor.
 */
package co.garlador.garlador;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Something the SDK tells the app about: a link clicked, or a share opened (read from the server's notifications). */
public class Event
{
	public EventType type;
	private boolean pendingLink;
	private String link;
	private boolean firstSession;
	private Share share;
	/**
	 * Initialised at the field, so both the public constructor and Gson's no-argument path start
	 * with an empty map.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();

	/** For Gson: a notification from the server starts with an empty data map. */
	private Event()
	{
	}

	public Event(EventType type, boolean pendingLink, Uri link)
	{
		this.type = type;
		this.pendingLink = pendingLink;
		// Kept as text, so toString and serialization don't depend on Uri.
		this.link = link == null ? null : link.toString();
		// Only links whose query carries the referral parameter add an entry; for any other link,
		// data stays empty.
		if (link != null && CaptureUtils.isGarladorUri(link))
		{
			// The key is the same text as REFERRAL_PARAMETER, and the value is whatever
			// ReferralCode.parse returns.
			data.put("referralCode", ReferralCode.parse(link.getQueryParameter(CaptureUtils.REFERRAL_PARAMETER)));
		}
	}

	public Map<String, Object> getData()
	{
		return data;
	}

	public Share getShare()
	{
		return share;
	}

	public boolean isFirstSession()
	{
		return firstSession;
	}

	@Override
	public String toString()
	{
		return "Event{type=" + type + ", link=" + link + ", pendingLink=" + pendingLink + ", firstSession=" + firstSession + ", share=" + share + ", data=" + data + "}";
	}
}
