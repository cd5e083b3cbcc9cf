/*
 * Answers device facts from android.os.Build and the default Locale on every call, so a later
 * language change shows in later events, while the carrier stays whatever the constructor was
 * given.
 */
package com.syrira.sdk.model;

import java.util.Locale;

/**
 * The device facts sent with every event; the carrier name comes from the telephony service.
 */
public class Build {

    private final String carrier;

    public Build(String carrier) {
        this.carrier = carrier;
    }

    public String getBrand() {
        return android.os.Build.BRAND;
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
