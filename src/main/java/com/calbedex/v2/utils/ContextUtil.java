/*
 * Static readers of app and device facts, each a single Android framework call or a read of
 * /proc/meminfo, with no state kept between calls. Some catch the one failure they expect and
 * answer ""; those that catch nothing pass any framework exception to the caller. The private
 * telephony helper supplies the TelephonyManager used by the SIM, IMEI and IMSI readers.
 */
package com.calbedex.v2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the device facts that InitParamHandler puts in the TerminalBean. IMEI and IMSI, which need
 * READ_PHONE_STATE, come back as "" without it.
 */
public class ContextUtil {

    /** The kind of network the device is on. */
    public enum NetState {
        /**
         * Each state carries a fixed int through value(): NONE 0, WIFI 1, MOBILE 2.
         */
        NONE(0), WIFI(1), MOBILE(2);

        private final int value;

        NetState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package data, and only versionName is read. An unknown
            // package gives "" instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSimCardTypeDesc(Context context) {
        return telephony(context).getSimOperatorName();
    }

    public static NetState isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, and an active one that is not connected, both count as NONE.
        if (info == null || !info.isConnected()) {
            return NetState.NONE;
        }
        // Any connected network other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.WIFI : NetState.MOBILE;
    }

    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    /** The device's memory in kB, from the first line of /proc/meminfo ("MemTotal: ... kB"). */
    public static String getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // \\D strips every non-digit, so a first line of "MemTotal: 3921288 kB" becomes
            // "3921288".
            return reader.readLine().replaceAll("\\D", "");
        } catch (IOException e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getLocalMacAddress(Context context) {
        // Goes through the application context, so the Wi-Fi service lookup is not tied to an
        // activity's context.
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The app ships without Google Play services, the only source of the advertising id. */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    /**
     * Looks up the telephony service again on each call instead of caching it.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
