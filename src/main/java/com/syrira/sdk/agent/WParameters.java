/*
 * Reads device and app facts on demand from the context given at init, plus the package info
 * fetched once in the constructor. Only getUUID keeps state, through the session in WManager, so
 * WManager must be set up before it is called; Syrira.init does that right after it creates this
 * object.
 */
package com.syrira.sdk.agent;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syrira.sdk.model.Build;
import com.syrira.sdk.session.SessionManager;

import java.util.UUID;

/**
 * The device and app facts that go with every event and request.
 */
public class WParameters {

    static WParameters instance;
    private final Context context;
    final PackageInfo packageInfo;

    WParameters(Context context) {
        this.context = context;
        try {
            this.packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to exist; the checked exception is rethrown
            // unchecked so the constructor declares none.
            throw new IllegalStateException(e);
        }
    }

    public static WParameters getInstance() {
        return instance;
    }

    public Build getBuild() {
        return new Build(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
    }

    /**
     * The last known location, or null when there is none or the app may not read it.
     */
    public Location getLocation() {
        // Only the coarse permission is checked; the passive provider returns whatever location
        // was last obtained on the device, or null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    public String getMacAddress() {
        // The wifi service is taken from the application context.
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    /**
     * Null: the advertising id comes from Google Play services, which are not part of this app.
     */
    public String getGoogleAdvertisingID() {
        return null;
    }

    public String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Made once per install and kept in the session.
     */
    public String getUUID() {
        SessionManager session = WManager.getInstance().getSessionManager();
        // The first call stores a random dashed UUID; later calls and later launches get the same
        // string until the session is cleared.
        String uuid = session.getStringPreference(SessionManager.UUID_KEY);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            session.saveStringPreference(SessionManager.UUID_KEY, uuid);
        }
        return uuid;
    }

    public String getVersionName() {
        return packageInfo.versionName;
    }

    public String getUserAgent() {
        // The system's default HTTP user agent property, which may be null when it is not set.
        return System.getProperty("http.agent");
    }
}
