// Stand-in for UMPay's Huafubao SMS payment SDK (the carrier bills the phone through an SMS). No SMS is sent: the
// send status (sent) goes out on the broadcast "SMS_SEND_ACTION", then the payment answers UNPAID unless a test sets result.
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class HFSWPay {
	public static final int PAY_OK = 1;
	public static final int PAY_FAIL = 2;
	public static final int PAY_CANCEL = 3;

	/** What the next payment answers. */
	public static int result = PAY_FAIL;
	/** The last request: merId, goodsId, goodsName, amount (cents), merPriv, goodsInf. */
	public static Map<String, String> request;

	/** The payment's outcome, with the merPriv that the request carried. */
	public interface ResultListener {
		void onPayResult(int result, String merPriv);
	}

	private final Activity activity;
	private final ResultListener listener;

	public HFSWPay(Activity activity, ResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setRequest(final Map<String, String> request) {
		HFSWPay.request = request;
		final int outcome = result;
		activity.sendOrderedBroadcast(new Intent("SMS_SEND_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPayResult(outcome, request.get("merPriv"));
			}
		});
	}
}
