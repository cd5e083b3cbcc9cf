// Stand-in for the channel's own services that no code in this project serves: the questionnaire and
// the role report. It keeps the reports it is given and offers the questionnaire that the channel
// (here, a test) has set.
package com.ixlavik.single.pack;

import com.ixlavik.single.pack.notifier.ReportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelService
{
	public static final List<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();

	/** The questionnaire that the channel offers now, or null when it offers none. */
	public static String questionnaire;

	static void reportUserInfo(HashMap<String, String> info, ReportListener listener)
	{
		if (info.get("type") == null || info.get("roleId") == null)
		{
			listener.onError(1, "type and roleId are required");
			return;
		}
		reports.add(info);
		listener.onSuccess(info.get("type"));
	}

	static void showQuestionnaire(String extData, Whale.WhaleCommonListener listener)
	{
		if (questionnaire == null) listener.onFailed(1, "no questionnaire");
		else listener.onSucceed(questionnaire + "?" + extData);
	}

	static void isShowQuestionnaire(Whale.WhaleCallBack callback)
	{
		if (questionnaire == null) callback.onFailed(1, "no questionnaire");
		else callback.onSucceeded(questionnaire);
	}
}
