package com.ixlavik.lib.plugin.interfaces;

/** A payment plug-in that the game registers at run time (Ixlavik.registerPaymentPlugin). */
public abstract class DynamicPaymentPlugin extends AbstractPaymentPlugin {
}
