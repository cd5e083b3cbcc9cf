/*
 * Stores the flag in IxlavikCache under the "charge_once" key and commits the cache in the same
 * run.
 */
package com.ixlavik.android;

import com.ixlavik.lib.internal.IxlavikCache;

/**
 * Keeps the game's "charge once" choice in IxlavikCache.
 */
class SetChargeOnceTask implements Runnable {
    final boolean chargeOnce;

    SetChargeOnceTask(boolean chargeOnce) {
        this.chargeOnce = chargeOnce;
    }

    @Override
    public void run() {
        IxlavikCache.get().put("charge_once", chargeOnce);
        IxlavikCache.get().commit();
    }
}
