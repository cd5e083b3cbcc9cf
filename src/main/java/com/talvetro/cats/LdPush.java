/*
 * Each local push takes the next number from a counter kept in the "ld_push" preferences,
 * schedules an alarm whose broadcast PendingIntent uses that number, and Receiver shows the
 * broadcast as a notification under the same number. clearLocalPush walks the counter back to
 * zero, cancelling every pending alarm it still finds, then resets the counter and clears all
 * notifications. The register and tag calls only store strings in the same preferences. init must
 * run first, because every other method reads the context it saves.
 */
package com.talvetro.cats;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Local notifications that the game schedules, and the push target and tags it registers. A local
 * push fires time seconds later through the alarm service and shows its content as a notification.
 */
public class LdPush {

    static final String PREFS = "ld_push";
    static final String CHANNEL = "ld_push";

    private static LdPush sInstance;
    private Context mContext;

    public static LdPush getInstance() {
        if (sInstance == null) sInstance = new LdPush();
        return sInstance;
    }

    public void init(Activity activity) {
        // The application context outlives the activity, so the singleton holding it doesn't keep
        // the activity alive.
        mContext = activity.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A push's id is its request code and notification id, so one push doesn't replace another. */
    private PendingIntent pending(int id, String content, int flags) {
        Intent intent = new Intent(mContext, Receiver.class).putExtra("content", content).putExtra("id", id);
        // FLAG_IMMUTABLE is added to every call, since current Android versions require each
        // PendingIntent to state whether it can be changed.
        return PendingIntent.getBroadcast(mContext, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public void localPush(int time, String content) {
        int id = prefs().getInt("pushes", 0);
        prefs().edit().putInt("pushes", id + 1).apply();
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The 1000L makes the product a long, so large delays don't overflow int; e.g. time 90
        // fires 90,000 ms from now, on the elapsed clock that keeps running in sleep and wakes the
        // device.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time * 1000L, pending(id, content, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void clearLocalPush() {
        for (int id = prefs().getInt("pushes", 0) - 1; id >= 0; id--) {
            // FLAG_NO_CREATE returns the existing PendingIntent or null; matching ignores extras,
            // so the null content still finds a push that was scheduled with text.
            PendingIntent intent = pending(id, null, PendingIntent.FLAG_NO_CREATE);
            if (intent != null) {
                ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
                intent.cancel();
            }
        }
        // Removing the counter makes the next push start again at id 0.
        prefs().edit().remove("pushes").apply();
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void register(String targetId) {
        prefs().edit().putString("target", targetId).apply();
    }

    public boolean getHasRegistered() {
        return prefs().getString("target", null) != null;
    }

    public void updateTag(String tags) {
        prefs().edit().putString("tags", tags).apply();
    }

    /** Shows a local push when its alarm fires. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            manager.notify(intent.getIntExtra("id", 0), new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(intent.getStringExtra("content"))
                    .build());
        }
    }
}
