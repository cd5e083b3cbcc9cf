/*
 * Answer of Whale.reportUserInfo: a message on success, a code and a message on error.
 */
package com.ixlavik.single.pack.notifier;

public interface ReportListener
{
	void onSuccess(String message);

	void onError(int code, String message);
}
