/*
 * Works like ChargeProductTask but adds role_id to the order map, so the order request carries the
 * role alongside server id and extra info. Both pass -1 as the method id.
 */
package com.ixlavik.android;

/**
 * An online purchase of the product at the given price for the player's role.
 */
class ChargeProductForRoleTask extends ChargeTask {
    ChargeProductForRoleTask(Ixlavik.ChargeCallback callback, String extraInfo, String serverId, String identifier, float price,
            String desc, String roleId, int point) {
        super(callback, identifier, -1, price, desc, extraInfo, serverId);
        order.put("role_id", roleId);
    }
}
