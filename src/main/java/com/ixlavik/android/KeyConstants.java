/*
 * Gathers the string keys under which pay parameters are stored in the maps that pass between the
 * purchase tasks and the payment plug-ins.
 */
package com.ixlavik.android;

/**
 * Keys of the pay params. The pay-info keys are the names that the payment plug-ins read.
 */
public class KeyConstants {
    /**
     * PurchaseTask stores the order server's order id under this key once the order is created. It
     * reads the id back when the plug-in reports its result.
     */
    public static final String KEY_PAY_INFO_ORDERID = "order.id";
    public static final String KEY_PAY_INFO_PRODUCT_ID = "identifier";
    /**
     * PurchaseTask puts the caller's extra info here, even when it is null, after preparePayParams
     * has built the map, so this value wins.
     */
    public static final String KEY_PAY_INFO_EXTRAINFO = "extraInfo";
    public static final String KEY_PAY_INFO_SERVERID = "serverId";
    public static final String KEY_PAY_INFO_METHODID = "methodid";
    public static final String KEY_PAY_INFO_E = "e";
    public static final String KEY_PAY_INFO_PRICE = "order.price";
    public static final String KEY_PAY_CHARGE_PAGE_OPTIONS = "charge_page_options";
    public static final String KEY_PAY_RECHARGE_ACCOUNT_OPTIONS = "recharge_account_options";
    public static final String KEY_PAY_CHARGE_ACCOUNT_ID = "charge_account_id";
    public static final String KEY_PAY_FROM = "pay_from";
    public static final String KEY_PAY_ORDER_ID = "order_id";
    public static final String KEY_PAY_IS_QUICK_ORDER = "is_quick_order";
    public static final String KEY_PAY_PARAMS = "pay_params";
}
