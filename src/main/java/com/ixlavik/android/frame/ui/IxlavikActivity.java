/*
 * Holds one static text shared across the app; it is null until something assigns it.
 */
package com.ixlavik.android.frame.ui;

/**
 * The company named on the payment screens; InitTask sets it from the setting "company".
 */
public class IxlavikActivity {
    public static String COMPANY;
}
