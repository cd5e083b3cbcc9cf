package com.ixlavik.lib.bean;

/** A way to pay that the game registers with its plug-in (Ixlavik.registerPaymentPlugin). */
public class PaymentMethod {
}
