package co.garlador.garlador;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds the share intents, keeps shares as a JSON string set under "garlador-shares" in private
 * preferences, and does the intent work on its own "ShareThread" handler.
 */
class SharingManager implements ApiClient.SharesListener, ApiClient.GifUploadListener, ShareSelectedReceiver.Listener {

    /**
     * Package name fragments of the apps each kind of share is limited to.
     */
    private static final List<String> facebookPackages = new ArrayList<>();
    private static final List<String> emailPackages = new ArrayList<>();
    private static final List<String> messagingPackages = new ArrayList<>();
    private static final List<String> twitterPackages = new ArrayList<>();

    static {
        facebookPackages.add("facebook.orca"); // messenger
        facebookPackages.add("facebook.mlite"); // facebook lite

        // These fragments are matched as substrings by filterTargetIntents, so short ones like
        // "gm" also match any package name that contains them.
        emailPackages.add("email"); // generic package name
        emailPackages.add("mail"); // android mail app
        emailPackages.add("gm"); // gmail app
        emailPackages.add("outlook");
        emailPackages.add("k9"); // K-9 Mail

        messagingPackages.add("messaging"); // Android messages
        messagingPackages.add("mms"); // common alternate package name
        messagingPackages.add("sms"); // common alternate package name
        messagingPackages.add("conversations"); // Open source XMPP client

        twitterPackages.add("twitter"); // twitter
    }

    private static String tagline = "No way you'll beat my score";

    private final Context context;
    private final ReferralStore referralCodes;
    private final RecordingStorage gifCreator;
    private final RecordingManager recordingStore;
    private final ApiClient apiClient;
    private final SharedPreferences preferences;
    private final Gson gson;
    private final Handler handler;
    private String chosenComponent;
    private PackageCache packageCache;
    private long lastRefresh = 0;

    public SharingManager(
            Context context,
            ReferralStore referralCodes,
            RecordingStorage gifCreator,
            RecordingManager recordingStore,
            ApiClient apiClient,
            Gson gson,
            PackageCache packageCache) {
        this.context = context;
        this.gson = gson;
        this.referralCodes = referralCodes;
        this.gifCreator = gifCreator;
        this.recordingStore = recordingStore;
        this.apiClient = apiClient;

        this.apiClient.setSharesListener(this);
        this.apiClient.setGifUploadListener(this);
        this.preferences = context.getSharedPreferences("co.garlador.shares", Context.MODE_PRIVATE);
        // The share posts run on this thread in the order they were posted, not on the caller's
        // thread.
        this.handler = CaptureUtils.createHandler("ShareThread");
        this.packageCache = packageCache;
    }

    private String getFileProviderAuthority() {
        return context.getPackageName() + ".garlador_file_provider";
    }

    /**
     * A null package name becomes "" so the Slack check can't throw. The passed intent is filled
     * in and returned, or created when null.
     */
    private Intent putShareExtras(@Nullable Intent intent, @Nullable Uri imageUri, String shortMessage, String longMessage, String longMessageUrl, @Nullable String packageName) {
        if (packageName == null) {
            packageName = "";
        }
        if (packageName.equals("com.Slack")) {
            // Slack only gets the text, without the GIF
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shortMessage);
            intent.setType("text/plain");

        } else {
            if (intent == null) {
                intent = new Intent(Intent.ACTION_SEND);
            }
            intent.putExtra(Intent.EXTRA_TEXT, shortMessage);
            intent.putExtra(Intent.EXTRA_HTML_TEXT, longMessage);

            if (imageUri != null) {
                intent.setType(context.getContentResolver().getType(imageUri));
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Grants read access on the GIF URI to the target package as well as setting the
                // flag on the intent.
                context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
        }
        return intent;
    }

    /**
     * Builds an email-only chooser, with the cached share targets added on top as explicit,
     * labelled entries.
     */
    private Intent createChooserIntent(Uri cachedGifUri, String shortMessage, String longMessage, String longMessageUrl, String shareId) {
        long startTime = System.nanoTime();

        // Create an email intent template
        Intent emailIntentTemplate = new Intent();
        emailIntentTemplate = putShareExtras(emailIntentTemplate, cachedGifUri, shortMessage, longMessage, longMessageUrl, "");
        // ACTION_SENDTO with "mailto:" limits the chooser's own list to email apps.
        emailIntentTemplate.setAction(Intent.ACTION_SENDTO);
        emailIntentTemplate.setData(Uri.parse("mailto:"));

        Intent chooserIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and later the chosen component comes back through this broadcast, tagged
            // with the share id. It stays in this app, and is mutable so the chooser can add the
            // component; each share updates the share id.
            final Intent broadcastIntent = new Intent("co.garlador.garlador.IntentSelectedReceiver.ACTION_SHARE_SELECTED");
            broadcastIntent.putExtra("EXTRA_SHARE_ID", shareId);
            broadcastIntent.setPackage(context.getPackageName());

            chooserIntent = Intent.createChooser(emailIntentTemplate, "Share GIF", PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        } else {
            chooserIntent = Intent.createChooser(emailIntentTemplate, "Share GIF");
        }

        // Create a set of intents to include in our explicit chooser
        Set<LabeledIntent> intentSet = new LinkedHashSet<>();
        for (CacheEntry resolvedInfo : packageCache.getCachedPackages()) {
            String packageName = resolvedInfo.getPackageName();
            Intent resolvedIntent = putShareExtras(null, cachedGifUri, shortMessage, longMessage, longMessageUrl, packageName);
            resolvedIntent.setComponent(new ComponentName(packageName, resolvedInfo.getActivityName()));
            LabeledIntent intent = new LabeledIntent(resolvedIntent, packageName, resolvedInfo.getLabel(), resolvedInfo.getIconResId());
            intentSet.add(intent);
        }

        // Attach the found intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentSet.toArray(new LabeledIntent[intentSet.size()]));

        DebugLog.logTiming("getChooserIntent", startTime);

        return chooserIntent;
    }

    /**
     * Every call makes a new referral code, which becomes the last code read later by the share
     * runnables.
     */
    private Uri createShareUri(Share share, String medium) {
        ReferralCode referralCode = referralCodes.createReferralCode();
        share.setReferralCode(referralCode);

        String shareDomain = context.getResources().getString(R.string.garlador_host);
        return share.createUri(referralCode, shareDomain, medium);
    }

    @Nullable
    private Uri getFileUri(File gifFile) {
        Uri uri = null;
        if (gifFile != null) {
            final String authority = getFileProviderAuthority();
            try {
                uri = GarladorFileProvider.getUriForFile(context, authority, gifFile);
            } catch (NullPointerException e) {
                DebugLog.logWarning(
                        "Application is misconfigured, there's no file provider declared with the expected authority '%s'. If using Unity, make sure the AndroidManifest.xml is updated by clicking \"Save changes\" in the Garlador configuration.",
                        authority);
                DebugLog.logException(e);
            }
        }
        return uri;
    }

    @Nullable
    private File prepareShareFile(@NonNull ShareConfig shareConfig, @NonNull Share share) {
        String captureId = shareConfig.getRecordingId();
        final RecordingConfig recordingConfig = new RecordingConfig().id(captureId);
        Recording recording = recordingStore.getRecording(recordingConfig);
        gifCreator.createGif(recording, shareConfig, share, apiClient);

        File gif = CaptureUtils.getGifFile(context, captureId);
        return gif.exists() ? gif : null;
    }

    public static String getTagline() {
        return tagline;
    }

    /**
     * Keeps the activities whose package name contains any target fragment and gives each one a
     * clone of the intent pinned to that package and class. Returns null rather than an empty list
     * when none match.
     */
    private List<Intent> filterTargetIntents(PackageManager packageManager, Intent intent, List<String> targetPackages) {
        List<ResolveInfo> packages = packageManager.queryIntentActivities(intent, 0);
        List<HashMap<String, String>> allowedPackages = new ArrayList<>();

        for (ResolveInfo info : packages) {
            if (info.activityInfo == null) {
                continue;
            }

            boolean whitelisted = false;
            for (String matchPackage : targetPackages) {
                if (info.activityInfo.packageName.contains(matchPackage)) {
                    whitelisted = true;
                    break;
                }
            }
            if (whitelisted) {
                HashMap<String, String> allowedPackage = new HashMap<>();
                allowedPackage.put("packageName", info.activityInfo.packageName);
                allowedPackage.put("className", info.activityInfo.name);
                allowedPackages.add(allowedPackage);
            }
        }

        if (allowedPackages.isEmpty()) {
            return null;
        }

        List<Intent> targetIntents = new ArrayList<>();

        for (HashMap<String, String> allowedPackage : allowedPackages) {
            Intent actualTargetIntent = (Intent) intent.clone();

            actualTargetIntent.setPackage(allowedPackage.get("packageName"));
            actualTargetIntent.setClassName(allowedPackage.get("packageName"), allowedPackage.get("className"));
            targetIntents.add(actualTargetIntent);
        }
        return targetIntents;
    }

    public static void setTagline(String tagline) {
        SharingManager.tagline = tagline;
    }

    /**
     * The callback gets the shares returned by the API update, after each one has been saved
     * locally.
     */
    private void saveAndCallback(List<Share> shares, final Garlador.ShareCallback callback) {
        apiClient.updateShares(shares, new Garlador.ShareCallback() {
            @Override
            public void shares(@NonNull List<Share> shares) {
                notifyCallback(shares, callback);
            }
        });
    }

    private String buildShareMessage(String shareUrl) {
        return getTagline() + "\n" + shareUrl;
    }

    /**
     * Replaces the whole stored set. Shares without a referral code are dropped, identical JSON
     * collapses to one entry, and null leaves storage untouched.
     */
    private void saveShares(@Nullable List<Share> shares) {
        if (shares != null) {
            Set<String> toSave = new HashSet<>();

            for (Share share : shares) {
                if (share.getReferralCode() != null) {
                    toSave.add(gson.toJson(share));
                }
            }

            preferences.edit().putStringSet("garlador-shares", toSave).apply();
        }
    }

    private String buildHtmlMessage(String shareUrl) {
        String displayUrl = shareUrl.replaceFirst("[a-z]+://", "");
        return String.format(Locale.ENGLISH, "%s<br /><a href=\"%s\">%s</a>", getTagline(), shareUrl, displayUrl);
    }

    /**
     * Marks the shares as synced so saveUnsentShares skips them, then saves them with no callback.
     */
    private void markAndSaveShares(List<Share> shares) {
        for (Share share : shares) {
            share.setSynced(true);
        }
        notifyCallback(shares, null);
    }

    /**
     * Replaces the stored share with the same id, or appends it if there is none. This loads and
     * rewrites the whole set on every call.
     */
    private void saveShare(Share newShare) {
        boolean found = false;
        List<Share> shares = loadShares();

        for (int i = 0; i < shares.size(); i += 1) {
            if (shares.get(i).getReferralCode() != null && shares.get(i).getShareId().equals(newShare.getShareId())) {
                found = true;
                shares.set(i, newShare);
                break;
            }
        }

        if (!found) {
            shares.add(newShare);
        }

        saveShares(shares);
    }

    /**
     * Builds and starts the intent on the share thread. The share id is read from the last
     * referral code, which createIntent has just created.
     */
    private void startShareActivity(@Nullable final ShareConfig shareConfig, final String medium, @NonNull final List<String> targetPackages) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.nanoTime();
                Intent intent = SharingManager.this.createIntent(shareConfig, medium, targetPackages);
                SharingManager.this.context.startActivity(intent);
                Garlador.handleLink(ShareDialogEvent.create(Garlador.getEventDispatcher().getSessionId(), SharingManager.this.referralCodes.getLastReferralCode().getShareId()));

                DebugLog.logTiming("SharingManager.shareToChannels", startTime);
            }
        });
    }
    /**
     * Every share is saved before the callback runs. A RuntimeException from the callback is
     * rethrown wrapped in WrappedException.
     */
    private void notifyCallback(List<Share> shares, Garlador.ShareCallback callback) {
        for (Share share : shares) {
            saveShare(share);
        }

        if (callback != null) {
            try {
                callback.shares(shares);
            } catch (RuntimeException e) {
                throw new WrappedException(e);
            }
        }


    }

    private List<Share> loadShares() {
        // An empty set is the default when nothing has been stored. Malformed entries, and JSON
        // that parses to null, are skipped instead of failing the load.
        Set<String> savedStrings = preferences.getStringSet("garlador-shares", Collections.<String>emptySet());

        List<Share> shares = new ArrayList<>();
        for (String savedString : savedStrings) {
            try {
                Share share = gson.fromJson(savedString, Share.class);
                if (share != null) {
                    shares.add(share);
                }
            } catch (JsonSyntaxException exception) {
                DebugLog.logWarning("Local share JSON was malformed, skipping it");
            }
        }
        return shares;
    }

    /**
     * Refreshes the package cache at most once every five minutes.
     */
    void refreshIfStale() {
        final long now = TimeOffset.now();

        // 300000 ms is five minutes. Because lastRefresh starts at 0, the first call always
        // refreshes.
        if (now - lastRefresh >= 300000) {
            packageCache.refreshAllPackages();
            // The clock is read again so the interval starts after the refresh has finished.
            lastRefresh = TimeOffset.now();
        }
    }

    public void shareToEmail(@Nullable ShareConfig config, final String medium) {
        startShareActivity(config, medium, emailPackages);
    }

    public void shareToMessagingApps(@Nullable ShareConfig config, final String medium) {
        startShareActivity(config, medium, messagingPackages);
    }

    public void shareToMessaging(@Nullable ShareConfig config, @NonNull final String medium) {
        // Limited to the facebookPackages fragments.
        startShareActivity(config, medium, facebookPackages);
    }

    public void shareToTwitter(@Nullable ShareConfig config, final String medium) {
        startShareActivity(config, medium, twitterPackages);
    }

    /**
     * Save share with referral code.
     *
     * @param share The share to save, ignored if null
     */
    public void saveShareIfPresent(@Nullable Share share) {
        if (share != null) {
            saveShare(share);
        }
    }

    /**
     * Gets the locally stored shares that pass the filter.
     *
     * @param callback Called with the shares after they have been updated through the API client
     * @param filter   Decides which shares are included, all shares are included if null
     * @return list of shares
     */
    public List<Share> getShares(@Nullable Garlador.ShareCallback callback, @Nullable Garlador.ShareFilter filter) {
        // Returns the local shares at once. The API refresh and the callback happen only when at
        // least one share passes the filter, so with no match the callback is never called.
        List<Share> shares = loadShares();
        List<Share> filteredShares = new ArrayList<>();
        if (filter != null) {
            for (Share share : shares) {
                try {
                    if (filter.accept(share)) {
                        filteredShares.add(share);
                    }
                } catch (RuntimeException e) {
                    // Exceptions from the filter are wrapped, as they are for the share callback.
                    throw new WrappedException(e);
                }
            }
        } else {
            filteredShares.addAll(shares);
        }

        if (filteredShares.size() > 0) {
            saveAndCallback(filteredShares, callback);
        }
        return filteredShares;
    }

    /**
     * Keeps only the shares the filter rejects. The filter must not be null, and its exceptions
     * are not wrapped here.
     */
    public void removeShares(Garlador.ShareFilter filter) {
        List<Share> shares = loadShares();
        List<Share> ignored = new ArrayList<>();

        for (Share share : shares) {
            if (!filter.accept(share)) {
                ignored.add(share);
            }
        }

        saveShares(ignored);
    }

    public void shareAsync(@Nullable final ShareConfig shareConfig, @NonNull final String medium) {
        // Set before posting, so the timing includes the wait on the share thread.
        ShareActivity.shareStartNanos = System.nanoTime();

        handler.post(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.nanoTime();
                Intent intent = SharingManager.this.createActivityIntent(shareConfig, medium);
                SharingManager.this.context.startActivity(intent);
                Garlador.handleLink(ShareDialogEvent.create(Garlador.getEventDispatcher().getSessionId(), SharingManager.this.referralCodes.getLastReferralCode().getShareId()));

                DebugLog.logTiming("SharingManager.share", startTime);
            }
        });
    }

    @Override
    public void onGifUploadFailed(File gifFile, final Share share) {
        storeShareFile(gifFile, share);
    }

    /**
     * Deletes the GIFs made for earlier shares, on the share thread after any share in progress,
     * so a later share can't send a stale one.
     */
    void clearCachedShares() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (File gif : CaptureUtils.getCacheDirectory(context).listFiles()) {
                    if (gif.getName().endsWith(".gif")) {
                        gif.delete();
                    }
                }
            }
        });
    }

    void postToShareThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onShareTargetChosen(String shareId, String componentName) {
        // Stores the chosen target for ShareDispatcher, which reads it and clears it when building
        // the share event.
        setChosenComponent(componentName);
        ComponentName chosen = ComponentName.unflattenFromString(componentName);
        packageCache.queueFrecencyIncrement(chosen.getPackageName(), chosen.getClassName());
    }

    @Override
    public void onSharesUpdated(List<Share> shares) {
        // Updated shares are marked synced and saved without a callback.
        markAndSaveShares(shares);
    }

    /**
     * Uploads every leftover GIF in the share directory. The file name minus ".gif" is taken as
     * the share id, and unknown ids get a new share carrying only that id in its referral code.
     * Each GIF leaves the directory for the cache folder; a failed upload stores it again.
     */
    void cleanupFiles() {
        File dir = CaptureUtils.getShareDirectory(context);

        for (File file : dir.listFiles()) {
            if (file.getName().endsWith(".gif")) {
                String shareId = file.getName().replace(".gif", "");
                Share matchingShare = null;

                for (Share share : loadShares()) {
                    if (share.getShareId().equals(shareId)) {
                        matchingShare = share;
                    }
                }

                if (matchingShare == null) {
                    matchingShare = new Share();
                    matchingShare.setReferralCode(new ReferralCode(null, shareId, preferences));
                }
                File upload = new File(CaptureUtils.getCacheDirectory(context), file.getName() + ".tmp");
                file.renameTo(upload);
                apiClient.uploadGif(context, upload, matchingShare);
            }
        }
    }

    void saveUnsentShares() {
        for (Share share : loadShares()) {
            if (!share.isSynced()) {
                apiClient.uploadShare(share);
            }
        }
    }

    /**
     * Produces a share intent limited to the installed apps whose package names contain one of the
     * target packages. Falls back to the generic share activity intent when none of them is installed.
     *
     * @param shareConfig The config for the share
     * @param medium      The medium of where the user clicked to share from
     * @return The intent for creating how to share this share
     */
    @NonNull
    Intent createIntent(@Nullable ShareConfig shareConfig, @NonNull final String medium, @NonNull List<String> targetPackages) {
        // Set default share options if not set
        if (shareConfig == null) {
            shareConfig = new ShareConfig();
        }

        Share share = shareConfig.createShare();
        Uri shareUri = createShareUri(share, medium);
        apiClient.uploadShare(share);
        saveShareIfPresent(share);

        PackageManager packageManager = context.getPackageManager();
        File shareFile = prepareShareFile(shareConfig, share);

        Uri uri = getFileUri(shareFile);
        final Intent intent = new Intent(Intent.ACTION_SEND);

        String url = shareUri.toString();
        // The first target fragment is passed as the package name for the URI grant.
        putShareExtras(intent, uri, buildShareMessage(url), buildHtmlMessage(url), url, targetPackages.size() > 0 ? targetPackages.get(0) : null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<Intent> targetIntents = filterTargetIntents(packageManager, intent, targetPackages);
        Intent finalIntent;

        if (targetIntents == null) {
            // No matching app is installed, so this falls back to the cached-target chooser
            // activity, for the same share.
            finalIntent = createActivityIntent(share, uri, url);
        } else {
            // The first match is both the chooser's base intent and the entry removed from the
            // list, so only the others become extra entries.
            Intent chooserIntent = Intent.createChooser(targetIntents.get(0), "Share GIF");
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            finalIntent = targetIntents.remove(0);
            Parcelable[] intentArray = targetIntents.toArray(new Parcelable[targetIntents.size()]);

            // With a single matching app, share to it directly instead of through a chooser
            if (intentArray.length != 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                finalIntent = chooserIntent;
            }
        }

        return finalIntent;
    }

    @Nullable
    String getChosenComponent() {
        return chosenComponent;
    }

    /**
     * Deletes from the front of the sorted list until one GIF is left, so after the rename the
     * directory holds at most two. The file is named after the share id so cleanupFiles can map it
     * back.
     */
    void storeShareFile(File gifFile, Share share) {
        File dir = CaptureUtils.getShareDirectory(context);

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".gif");
            }
        };

        List<File> files = new ArrayList<>(Arrays.asList(dir.listFiles(filter)));
        List<File> sorted = CaptureUtils.sortByLastModified(files, true);

        while (sorted.size() >= 2) {
            File toDelete = sorted.remove(0);
            boolean deleted = toDelete.delete();

            if (!deleted) {
                DebugLog.logDebugFormatted("Failed to delete file: %s", toDelete.getAbsolutePath());
            }
        }

        File newFile = new File(dir.getAbsolutePath() + "/" + share.getShareId() + ".gif");
        gifFile.renameTo(newFile);
    }

    /**
     * Produces an intent for {@link ShareActivity} that carries a chooser intent listing the cached
     * share targets together with the installed email apps.
     *
     * @param shareConfig The config for the share
     * @param medium      The medium of where the user clicked to share from
     * @return The intent for creating how to share this share
     */
    @NonNull
    Intent createActivityIntent(@Nullable ShareConfig shareConfig, @NonNull final String medium) {
        // Set default share options if not set

        if (shareConfig == null) {
            shareConfig = new ShareConfig();
        }

        Share share = shareConfig.createShare();
        Uri shareUri = createShareUri(share, medium);
        apiClient.uploadShare(share);

        saveShareIfPresent(share);

        File shareFile = prepareShareFile(shareConfig, share);
        Uri uri = getFileUri(shareFile);

        return createActivityIntent(share, uri, shareUri.toString());
    }

    @NonNull
    private Intent createActivityIntent(Share share, Uri uri, String url) {
        Intent shareIntent = createChooserIntent(uri, buildShareMessage(url), buildHtmlMessage(url), url, share.getShareId());

        // ShareActivity receives the chooser intent, the share id and its link as extras. It is
        // started from the application context, so in a new task.
        Intent finalIntent = new Intent(context, ShareActivity.class);
        finalIntent.putExtra("EXTRA_SHARE_INTENT", shareIntent);
        finalIntent.putExtra("EXTRA_SHARE_ID", share.getShareId());
        finalIntent.putExtra("EXTRA_SHARE_URL", url);
        finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return finalIntent;
    }

    void setChosenComponent(@Nullable String chosenComponent) {
        this.chosenComponent = chosenComponent;
    }

    @Override
    public void onSharesFailed(List<Share> shares) {
        // Failed shares are marked synced too, so saveUnsentShares will not upload them again.
        markAndSaveShares(shares);
    }
}
