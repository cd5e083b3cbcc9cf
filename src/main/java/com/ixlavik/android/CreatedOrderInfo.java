/*
 * Mutable result of order creation, passed to IxlavikOrderCreatedCallback.onOrderCreated, where
 * ChargeTask reads only orderId. chargInfo starts non-null, so its fields can be set directly.
 */
package com.ixlavik.android;

/**
 * An order as the order server created it.
 */
public class CreatedOrderInfo {
    public String orderId;
    public int payMothodId;
    public Object fee;
    public ChargeInfo chargInfo = new ChargeInfo();

    public static class ChargeInfo {
        public Object payPageOpts;
        public Object payAccountOpts;
        public Object payAccountId;
    }

    public static class CreatedOrderKey {
        public static final String KEY_ORDER_ID = "order_id";
        public static final String KEY_PRODUCT_IDENTIFIER = "identifier";
        public static final String KEY_EXTRA_INFO = "extra_info";
        public static final String KEY_METHOD_ID = "method_id";
    }
}
