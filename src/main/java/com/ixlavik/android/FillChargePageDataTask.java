package com.ixlavik.android;

/**
 * The charge page: an online charge of the cost asked (the charge product's price when none).
 */
class FillChargePageDataTask extends ChargeTask {
    FillChargePageDataTask(Ixlavik.ChargeCallback callback, String extraInfo, String serverId, int point) {
        this(callback, -1, null, extraInfo, serverId, point);
    }

    FillChargePageDataTask(Ixlavik.ChargeCallback callback, float cost, String productName, String extraInfo,
            String serverId, int point) {
        super(callback, null, -1, cost, productName, extraInfo, serverId);
    }
}
