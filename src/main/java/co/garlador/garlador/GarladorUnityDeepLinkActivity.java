package co.garlador.garlador;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.Window;

/**
 * Handle deep links for Garlador in Unity.
 *
 * To enable, set the AndroidManifest.xml's android host and urlScheme to be the same as the Android
 * bundle ID (in lowercase) and enable the following activity:
 *
 * <activity android:name="co.garlador.garlador.GarladorUnityDeepLinkActivity"
 *   android:label="@string/app_name" android:theme="@style/CustomUnityThemeForNoAnimation">
 *   <intent-filter>
 *      <action android:name="android.intent.action.VIEW"/>
 *      <category android:name="android.intent.category.DEFAULT"/>
 *      <category android:name="android.intent.category.BROWSABLE"/>
 *      <data android:scheme="com.package.namespace" android:host="com.package.namespace"/>
 *   </intent-filter>
 * </activity>
 *
 * The link is handed to the SDK, then the main activity of the application is started.
 */

@Keep
public class GarladorUnityDeepLinkActivity extends Activity {
    /**
     * Get the Activity associated with the MAIN:LAUNCHER intent filter
     */
    @Nullable
    private Class<?> getMainActivityClass() {
        String packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        // getLaunchIntentForPackage returns null when the app has no launcher activity. The
        // resulting exception is caught below and the method returns null.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        Class<?> mainActivityClass;
        try {
            mainActivityClass= Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            mainActivityClass = null;
            DebugLog.logWarning("Unable to find Main Activity Class: %s", e.getMessage());
        }
        return mainActivityClass;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content is set, or the window feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent != null) {
            // The link is handed over before the main activity starts. Before start(), it is
            // parked and replayed later.
            Garlador.handleDeepLink(intent.getData());
        }

        Intent mainActivityIntent = new Intent(this, getMainActivityClass());
        startActivity(mainActivityIntent);
        // Finishing removes this pass-through activity from the back stack.
        finish();
    }
}
