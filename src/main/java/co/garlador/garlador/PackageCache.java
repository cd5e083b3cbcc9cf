/*
 * Caches the activities that accept ACTION_SEND with an image/gif type, keyed "package-activity",
 * each with a frecency score that is also stored as JSON in SharedPreferences. Readers use a
 * volatile PackageSnapshot, which is always replaced with a new one built from a copied or fresh
 * map. Changes run on one handler: a single pooled PackageRefresher rebuilds or prunes the
 * snapshot, and two pooled FrecencyIncrementers boost scores. A broadcast receiver for package
 * add, remove and replace events triggers refreshes, and the constructor posts the first full
 * refresh.
 */
package co.garlador.garlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Caches the activities that can share a gif, together with their frecency scores.
 */
class PackageCache {
    /**
     * Gson type for the persisted key-to-score map.
     */
    private static final Type FRECENCY_TYPE = new TypeToken<HashMap<String, Long>>() {
    }.getType();

    /**
     * Contains all packages which should be ignored when posting to possible targets.
     */
    private static final Set<String> ignoredPackages = new HashSet<>(4, 1.0f);

    static {
        // cachePackages skips any activity from these four packages.
        ignoredPackages.add("com.android.bluetooth");
        ignoredPackages.add("com.android.nfc");
        ignoredPackages.add("com.google.android.apps.docs");
        ignoredPackages.add("com.google.android.apps.translate");
    }

    private final PackageManager packageManager;
    private final Gson gson;
    private final SharedPreferences prefs;
    private final Handler handler = CaptureUtils.createHandler("CachedPackageManager");
    /**
     * Scores keyed like CacheEntry keys; these values are the ones persisted and copied into
     * entries on every cachePackages run.
     */
    private final Map<String, Long> frecencyScores = Collections.synchronizedMap(new HashMap<String, Long>());
    private volatile PackageSnapshot packageSnapshot = new PackageSnapshot(new HashMap<String, CacheEntry>());
    /**
     * Bounds pending increments to two; a third caller waits up to 2 seconds for one to be
     * returned.
     */
    private final ArrayBlockingQueue<FrecencyIncrementer> incrementers = new ArrayBlockingQueue<>(2);
    /**
     * Holds the single PackageRefresher; an empty pool means a refresh is already queued or
     * running.
     */
    private final ArrayBlockingQueue<PackageRefresher> refresherPool = new ArrayBlockingQueue<>(1);

    PackageCache(Context context, Gson gson) {
        this.packageManager = context.getPackageManager();
        this.gson = gson;
        this.prefs = CaptureUtils.getPreferences(context);

        // Listen to package changes (Install, uninstall and updates)
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageChangeReceiver(this), filter);

        incrementers.add(new FrecencyIncrementer());
        incrementers.add(new FrecencyIncrementer());

        // A null package name makes the first run query and cache every matching activity.
        handler.post(new PackageRefresher());
    }

    /**
     * @param packageName package to build intent for or null to show disambiguating dialog
     * @return A new intent instance between {@link Intent#ACTION_SEND} and the image/gif mime
     *         type targeted for the {@code packageName} package name if it is given.
     */
    private Intent createSendIntent(@Nullable String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Dummy text");
        intent.putExtra(Intent.EXTRA_STREAM, "Dummy stream");
        intent.setType("image/gif");
        // An empty package name is treated like null, so no package restriction is set.
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    /**
     * @param packageName App to query activities for or null to query all activities that can
     *                    send Gif images.
     * @return Activities for a given package
     */
    private List<ResolveInfo> queryActivities(@Nullable String packageName) {
        return packageManager.queryIntentActivities(createSendIntent(packageName), 0);
    }

    /**
     * Reads the preferences only while the map is empty, so once any score is present the stored
     * JSON is not read again; an empty stored string leaves the map empty.
     */
    void loadFrecencyScores() {
        if (frecencyScores.isEmpty()) {
            String scores = prefs.getString("PREF_GARLADOR_FRECENCY_SCORES", "");
            if (!scores.isEmpty()) {
                frecencyScores.putAll((HashMap<String, Long>) gson.fromJson(scores, FRECENCY_TYPE));
            }
        }
    }

    /**
     * Works on a copy and publishes a new snapshot only if something was removed. The trailing "-"
     * in the prefix stops removing "com.a" from also dropping "com.ab-Main". Frecency scores for
     * the removed keys stay in frecencyScores.
     */
    void removePackage(String packageName) {
        final Map<String, CacheEntry> toModify = this.packageSnapshot.copyEntries();

        Iterator<Map.Entry<String, CacheEntry>> iter = toModify.entrySet().iterator();
        String prefix = packageName + "-";
        int removed = 0;
        while (iter.hasNext()) {
            String key = iter.next().getKey();
            if (key.startsWith(prefix)) {
                iter.remove();
                ++removed;
            }
        }
        if(removed < 1){
            DebugLog.logDebugFormatted("No packages found in cache to remove for package %s", packageName);
        } else {
            this.packageSnapshot = new PackageSnapshot(toModify);
        }
    }

    void queueFrecencyIncrement(String packageName, String activityName) {
        FrecencyIncrementer incrementer;
        try {
            // Blocks the caller for up to 2 seconds; if no incrementer is free by then, the
            // increment is dropped.
            incrementer = incrementers.poll(2L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            DebugLog.logDebugFormatted("Unable to increment frecency with key: %s-%s. " +
                    "Timed out while waiting for incrementers.", packageName, activityName);
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
            return;
        }
        // poll gives null when the wait timed out.
        if (incrementer == null) {
            DebugLog.logDebugFormatted("Unable to increment frecency with key: %s-%s. " +
                    "Timed out while waiting for incrementers.", packageName, activityName);
            return;
        }

        // The incrementer returns itself to the pool after running, so no more than two increments
        // are ever queued.
        incrementer.setPackageName(packageName);
        incrementer.setActivityName(activityName);
        handler.post(incrementer);
    }

    /**
     * Adds a package refresher runnable to the handler in order to refresh the package cache.
     *
     * @param packageName The package name of the app that must be refreshed. If it is null
     *                    then refresh all packages.
     */
    void queueRefresh(String packageName, boolean remove) {
        // There is a single refresher; if it is not in the pool, a refresh is already in progress
        PackageRefresher packageRefresher = refresherPool.poll();
        // A request that arrives while the refresher is busy is dropped, not merged; for example,
        // a second package change during a refresh is not cached by it.
        if (packageRefresher == null) {
            DebugLog.logDebugMessage("Package refresh already in progress, ignoring request");
            return; // Already in progress
        }
        // Removal is only honoured for a named package; with a null name the refresher always does
        // a full refresh.
        packageRefresher.configure(packageName, packageName != null && remove);
        handler.post(packageRefresher);
    }

    void cachePackages(List<ResolveInfo> resolveInfoList, boolean specific) {
        // An empty result changes nothing, so a full refresh that finds no activities keeps the
        // old snapshot.
        if (resolveInfoList.size() < 1) {
            DebugLog.logDebugMessage("No packages to cache. Aborting");
            return;
        }
        this.loadFrecencyScores();

        final Map<String, CacheEntry> packages;
        // A single-package refresh merges into a copy of the current entries; a full refresh
        // starts empty, so activities no longer found disappear.
        if (specific) {
            packages = this.packageSnapshot.copyEntries();
        } else {
            packages = new HashMap<>(this.packageSnapshot.size());
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (ignoredPackages.contains(packageName)) continue;

            String activityName = resolveInfo.activityInfo.name;
            String key = CacheEntry.buildKey(packageName, activityName);
            // Reusing the existing entry keeps its label and icon; only its score is reset below,
            // and that change is also visible through the current snapshot.
            CacheEntry entry = packageSnapshot.get(key);
            if (entry == null) {
                entry = new CacheEntry(activityName, resolveInfo.loadLabel(packageManager),
                        resolveInfo.activityInfo.packageName, resolveInfo.icon);
            }
            long frecencyScore = 0L;
            try {
                // Unboxing a missing score throws NullPointerException, which the catch turns into
                // the default 0.
                frecencyScore = frecencyScores.get(key);
            } catch (NullPointerException e) {
                // No frecency score for this app
            }
            entry.setFrecencyScore(frecencyScore);

            packages.put(key, entry);
        }
        // The new snapshot is published in one assignment, so readers see either the old map or
        // the complete new one.
        this.packageSnapshot = new PackageSnapshot(packages);
    }

    List<CacheEntry> getCachedPackages() {
        return this.packageSnapshot.getEntries();
    }

    void refreshAllPackages() {
        queueRefresh(null, false);
    }

    void persistFrecencyScores() {
        String serialized = gson.toJson(frecencyScores);
        // apply() writes the preferences asynchronously, so this call does not wait for disk.
        prefs.edit().putString("PREF_GARLADOR_FRECENCY_SCORES", serialized).apply();
    }

    /**
     * Runs on the handler. A score already in the past becomes now plus 3 days; otherwise it grows
     * by a boost that decays per day (see CacheEntry.boostFrecency). The whole map is persisted
     * after every successful increment.
     */
    void incrementFrecency(String packageName, String activityName) {
        String key = CacheEntry.buildKey(packageName, activityName);
        CacheEntry entry = this.packageSnapshot.get(key);
        if (entry == null) {
            DebugLog.logDebugFormatted("No cached package found to increment frecency for key: %s", key);
        } else {
            entry.boostToNow();
            this.frecencyScores.put(key, entry.getFrecencyScore());
            persistFrecencyScores();
        }
    }

    /**
     * Intent action listener which pokes the PackageCache to refresh (or, when removed, drop)
     * the package with the package name given in the intent or if no package name is given
     * refresh all packages.
     */
    static class PackageChangeReceiver extends BroadcastReceiver {

        private PackageCache packageCache;

        PackageChangeReceiver(PackageCache packageCache) {
            this.packageCache = packageCache;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long now = System.nanoTime();
                String packageName = null;
                boolean removing = false;
                if (intent != null && intent.getData() != null) {
                    // For a "package:com.example" data URI the scheme-specific part is
                    // "com.example".
                    packageName = intent.getData().getSchemeSpecificPart();
                    // Only ACTION_PACKAGE_REMOVED requests removal; added and replaced packages
                    // are refreshed.
                    removing = Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction());
                }
                packageCache.queueRefresh(packageName, removing);
                DebugLog.logTiming("PackageChangeReceiver.onReceive", now);
            } catch (RuntimeException e) {
                // Runtime failures are logged and not rethrown out of onReceive.
                DebugLog.logException(e);
            }
        }
    }

    private class FrecencyIncrementer implements Runnable {

        /**
         * Volatile because the caller's thread sets these fields and the handler thread reads
         * them.
         */
        private volatile String packageName;
        private volatile String activityName;

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        @Override
        public void run() {
            incrementFrecency(packageName, activityName);
            // Returning itself to the pool is what frees a slot for the next
            // queueFrecencyIncrement.
            incrementers.add(this);
        }
    }

    private class PackageRefresher implements Runnable {
        private String packageName = null;
        private boolean removeRequested = false;

        /**
         * Shares the instance lock with run, so configuration cannot change partway through a run.
         */
        synchronized void configure(String packageName, boolean requestRemove) {
            this.packageName = packageName;
            this.removeRequested = requestRemove;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    long startNanotime = System.nanoTime();
                    if(removeRequested){
                        // Cleared once used, so a later run without a remove request does a
                        // refresh.
                        removeRequested = false;
                        removePackage(packageName);
                        DebugLog.logTiming("CachedPackageManager.ct_remove", startNanotime);
                    } else {
                        // A null package name queries every matching activity and rebuilds the
                        // cache from scratch; a named package is merged in.
                        cachePackages(queryActivities(packageName), packageName != null);
                        DebugLog.logTiming("CachedPackageManager.ct_refresh", startNanotime);
                    }
                } catch (RuntimeException e) {
                    DebugLog.logException(e);
                } finally {
                    // Returned to the pool on every path, including after an exception; without
                    // it, every later refresh request would be ignored.
                    refresherPool.add(this);
                }
            }
        }
    }
}
