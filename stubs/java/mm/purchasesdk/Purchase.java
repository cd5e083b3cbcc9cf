// Stand-in for China Mobile's MM SMS billing SDK (SmsMmPlugin reaches it by reflection). Init answers at once; an
// order sends no SMS: its send status goes out on "aspire.iap.SMS_SEND_ACTIOIN", then it answers UNPAID unless a
// test sets code.
package mm.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	private static final Purchase instance = new Purchase();

	/** The billing code that the next order answers. */
	public static String code = "BILL_NOT_PAID";

	public String appId;
	public String appKey;
	public String payCode;
	public String orderId;

	public static Purchase getInstance() {
		return instance;
	}

	public static String getReason(String code) {
		return "MM code " + code;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish("INIT_OK");
	}

	public void order(Context context, String payCode, String tradeId, int count, String orderId, boolean multi, final OnPurchaseListener listener) {
		this.payCode = payCode;
		this.orderId = orderId;
		final String outcome = code;
		context.sendOrderedBroadcast(new Intent("aspire.iap.SMS_SEND_ACTIOIN"), null, null, null, Activity.RESULT_OK, null, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(outcome, new HashMap<String, Object>());
			}
		});
	}
}
