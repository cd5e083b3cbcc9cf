// Stand-in for China Mobile's MM SMS billing SDK: the listener that its Purchase answers through.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onInitFinish(String code);

	void onBillingFinish(String code, HashMap info);

	void onQueryFinish(String code, HashMap<String, Object> info);

	void onUnsubscribeFinish(String code);
}
