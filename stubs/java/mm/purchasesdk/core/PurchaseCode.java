// Stand-in for China Mobile's MM SMS billing SDK: the billing codes that onBillingFinish gives.
package mm.purchasesdk.core;

public class PurchaseCode {
	public static final String BILL_ORDER_OK = "BILL_ORDER_OK";
	public static final String AUTH_OK = "AUTH_OK";
	public static final String WEAK_ORDER_OK = "WEAK_ORDER_OK";
	public static final String BILL_CANCEL_FAIL = "BILL_CANCEL_FAIL";
}
