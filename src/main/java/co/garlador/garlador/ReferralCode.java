/*
 * Pairs a user id with a share id and writes them as "userId-shareId", which parse reads back by
 * splitting at the first dash.
 */
package co.garlador.garlador;

import android.content.SharedPreferences;

/** The user and share that a share link stands for. */
public class ReferralCode
{
	private String userId;
	private String shareId;

	public ReferralCode(String userId, String shareId, SharedPreferences preferences)
	{
		this.userId = userId;
		this.shareId = shareId;
	}

	/** Reads "userId-shareId", as toString writes it. */
	static ReferralCode parse(String code)
	{
		// Splits at the first dash, so the share id can itself hold dashes, e.g. a UUID share id
		// comes back whole.
		int dash = code.indexOf('-');
		return new ReferralCode(code.substring(0, dash), code.substring(dash + 1), null);
	}

	public String getUserId()
	{
		return userId;
	}

	public String getShareId()
	{
		return shareId;
	}

	@Override
	public String toString()
	{
		return userId + "-" + shareId;
	}
}
