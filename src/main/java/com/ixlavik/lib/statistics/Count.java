/*
 * Queues payment events in a shared static list from any thread and hands them all to the dlog
 * plug-in when record runs; events stay queued while that plug-in is absent.
 */
package com.ixlavik.lib.statistics;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

/** Counts the payment events; record() hands the counted ones to the app's tracking plug-in ("dlog"). */
public class Count {
	public static final String CASUAL_GAME_PAY_INTERFACE = "casual_game_pay_interface";
	public static final String ONLINE_GAME_PAY_INTERFACE = "online_game_pay_interface";
	public static final String HFB_SMS_PAY_CLICK = "hfb_sms_pay_click";
	public static final String HFB_SMS_PAY_SEND_MESSAGE_TIMEOUT = "hfb_sms_pay_send_message_timeout";
	public static final String MM_PAY_CLICK = "mm_pay_click";
	public static final String MM_PAY_SEND_MESSAGE_TIMEOUT = "mm_pay_send_message_timeout";
	public static final String WECHAT_PAY_CLICK = "wechat_pay_click";
	public static final String WECHAT_PAY_SUCCESS = "wechat_pay_success";
	public static final String WECHAT_PAY_FAIL = "wechat_pay_fail";
	public static final String WECHAT_PAY_CANCEL = "wechat_pay_cancel";

	public static final String VALUE_EMPTY = "";
	public static final String VALUE_CASUAL = "casual";
	public static final String VALUE_ONLINE = "online";
	public static final String VALUE_ONLINE_NORMAL = "online_normal";
	public static final String VALUE_ONLINE_FAST = "online_fast";

	/** The events not yet recorded: event id, then its value. */
	static final List<String[]> events = new ArrayList<String[]>();

	public static void onActionReportEventSingle(String event, String value) {
		synchronized (events) {
			// The lock guards the list against adds while record walks through it and clears it.
			events.add(new String[] { event, value });
		}
	}

	public static void onActionReportEventOne(String productId, String event, String methodId) {
		// Example: product p1 with method 5 gives the value "p1,5"; null parts become the text
		// null.
		onActionReportEventSingle(event, productId + "," + methodId);
	}

	public static void onActionReportEvent(String productId, String event, String payFrom, String methodId) {
		// Example: p1, VALUE_CASUAL and 5 give "p1,casual,5".
		onActionReportEventSingle(event, productId + "," + payFrom + "," + methodId);
	}

	public static void record() {
		// With no manager or no dlog plug-in, the queue is kept for a later call.
		PluginManager manager = PluginManager.getInstance(null);
		Plugin tracking = manager == null ? null : manager.getPlugin("dlog");
		synchronized (events) {
			if (tracking == null) {
				return;
			}
			for (String[] event : events) {
				// Each event becomes CustomEvent(eventId, "value", value), in the order it was
				// queued.
				tracking.invoke("CustomEvent", new Class<?>[] { String.class, String.class, String.class },
						new Object[] { event[0], "value", event[1] });
			}
			// The list is cleared only after every event has been handed over; adds from other
			// threads wait on the lock in the meantime.
			events.clear();
		}
	}
}
