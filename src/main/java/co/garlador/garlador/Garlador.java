package co.garlador.garlador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Entry point for interacting with the Garlador SDK.
 *
 * Initialize the SDK by calling {@link #start(Context, String)}. The recording capabilites can then be
 * used by calling {@link #startRecording(View)} and {@link #pauseRecording()}. Lastly,
 * the recording can be shared using {@link #share()} or {@link #share(ShareConfig)}.
 *
 */
public class Garlador implements EventDispatcher.SessionCallbacks, ApiClient.ReferralCodeListener, ApiClient.ReferralListener, ApiClient.NotificationsListener {
    /**
     * The single SDK instance, created once by start(). It is volatile so the double-checked lock
     * in start() hands other threads a fully built object. Static calls made before start()
     * dereference null. Where they sit in a try block, the NullPointerException is caught as a
     * RuntimeException and only logged.
     */
    private static volatile Garlador instance;
    /**
     * Set by resetIdentity(). The constructor consumes it exactly once, clearing the stored
     * identity and then lowering the flag.
     */
    private static boolean pendingIdentityReset = false;

    private EventDispatcher eventDispatcher;
    private SharingManager sharingManager;
    private RecordingManager recordingManager;
    private RecordingStorage persistence;
    private Context appContext;
    private EventManager eventQueue;

    private boolean deepLinkHandled;
    private ApiClient client;
    private ReferralStore referralStore;
    private ReferralCode referralCode;
    private OnEventsReceivedListener eventsListener;
    private OnUserIdReceivedListener userIdListener;
    private SharedPreferences preferences;
    private String defaultSharingUrlPath;
    private Gson gson;
    private IdentityStore identityStore;
    /**
     * A link received before start(). start() replays it and then clears it. Only the most recent
     * pre-start link is kept.
     */
    private static Uri pendingDeepLink;

    /**
     * Builds every collaborator and wires the callbacks. appContext must be set before the stores,
     * managers and dispatcher that take it are built.
     */
    private Garlador(@NonNull Context context, @NonNull String apiKey, @Nullable OnEventsReceivedListener eventsListener) {
        DebugLog.setDebugLogger();
        ApiConfig apiConfig = ApiConfig.fromKey(apiKey);
        this.defaultSharingUrlPath = apiConfig.getDefaultSharingUrlPath();

        this.appContext = context.getApplicationContext();

        this.gson = CaptureUtils.createGson(appContext);
        this.persistence = new RecordingStorage(this.appContext, this.gson);
        this.recordingManager = new RecordingManager(this.appContext, this.persistence);
        this.preferences = CaptureUtils.getPreferences(context);
        this.referralStore = new ReferralStore(this.preferences);
        this.eventDispatcher = new EventDispatcher(
                this.appContext,
                new ExecutorWrapper(Executors.newSingleThreadScheduledExecutor())
        );
        this.identityStore = new IdentityStore(context);
        // The identity is cleared before the ApiClient below receives identityStore, so the client
        // never starts from the old identity.
        if (pendingIdentityReset) {
            this.identityStore.clear();
            pendingIdentityReset = false;
        }

        // Restores the clock offset that onSessionReset() saved, so event times stay consistent
        // across launches. It is 0 when nothing was saved yet.
        TimeOffset.setOffset(preferences.getLong("garlador-local-time-offset", 0));

        this.client = new ApiClient(apiConfig.getClientId(), apiConfig.getClientKey(), this.identityStore, this.appContext.getString(R.string.garlador_api_url), this.gson);
        client.setReferralListener(this);
        client.setNotificationsListener(this);
        client.setReferralCodeListener(this);
        DebugLog.setSubmitter(client);
        this.eventQueue = new EventManager(context, client, gson);
        this.sharingManager = new SharingManager(this.appContext, this.referralStore, this.persistence, this.recordingManager, this.client, this.gson, new PackageCache(context, gson));
        this.eventsListener = eventsListener;

        this.eventDispatcher.setSessionCallbacks(this);
        // When the client reports ready, leftover files are pruned, unsent shares are persisted
        // and queued events are flushed, in that order.
        this.client.setFlushable(new FlushHandler(this.appContext, new FlushHandler.ClientReadyListener() {
            @Override
            public void onClientReady() {
                sharingManager.cleanupFiles();
                sharingManager.saveUnsentShares();
                eventQueue.flushOnStart();
            }
        }));
        DebugLog.setPackageName(this.appContext.getPackageName());
        // The application context is cast to Application to register lifecycle callbacks for every
        // activity created later.
        GarladorLifeCycleCallbacks activityLifecycleTracker = new GarladorLifeCycleCallbacks(this.eventDispatcher);
        ((Application) this.appContext).registerActivityLifecycleCallbacks(activityLifecycleTracker);

        // If start() is called from an Activity, that activity's create, start and resume already
        // happened before registration. They are replayed here so the tracker counts it as in the
        // foreground.
        if (context instanceof Activity) {
            activityLifecycleTracker.onActivityCreated(((Activity) context), null);
            activityLifecycleTracker.onActivityStarted((Activity) context);
            activityLifecycleTracker.onActivityResumed((Activity) context);
        }

        String versionName = getHostVersionName(context);
        if (versionName != null) {
            NetworkEvent.setAppVersion(versionName);
        }

        // A chooser can only report the picked target through an IntentSender from API 22, so the
        // selection receiver is only registered there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IntentFilter filter = new IntentFilter("co.garlador.garlador.IntentSelectedReceiver.ACTION_SHARE_SELECTED");
            // From API 33 the receiver is marked as not exported; API 34 requires it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.appContext.registerReceiver(new ShareSelectedReceiver(this.sharingManager), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.appContext.registerReceiver(new ShareSelectedReceiver(this.sharingManager), filter);
            }
        }

        // Until this runs there is no ShareDispatcher, so a share listener set earlier is dropped.
        ShareDispatcher.setInstance(new ShareDispatcher(this.eventQueue, this.eventDispatcher, this.sharingManager));
    }

    /**
     * Capture a frame of the recording.
     *
     * @param view which is part of the current view hierarchy
     */
    @Keep
    public static void captureFrame(@Nullable final View view) {
        captureFrame(view, null);
    }

    /**
     * Capture a frame of the recording with additional options for this individual frame.
     *
     * @param view which is part of the current view hierarchy
     * @param config which holds additional options for this individual frame.
     */
    @Keep
    public static void captureFrame(@Nullable final View view, @Nullable final RecordingConfig config) {
        // Timing is only logged when the capture succeeds. Failures are logged as exceptions
        // instead.
        final long start = System.nanoTime();
        try {
            instance.recordingManager.captureFrame(view, config);
            DebugLog.logTiming("captureFrame", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Delete a recording.
     *
     * @param recordingId associated with the recording which should be deleted.
     */
    @Keep
    public static void deleteRecording(@Nullable final String recordingId) {
        final long start = System.nanoTime();
        try {
            instance.recordingManager.deleteRecording(recordingId);
            DebugLog.logTiming("deleteRecording", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Delete shares.
     *
     * @param filter which specified which shares should be removed
     */
    @Keep
    public static void deleteShares(@NonNull final ShareFilter filter) {
        final long start = System.nanoTime();
        try {
            instance.sharingManager.removeShares(filter);
            DebugLog.logTiming("deleteShares", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * @return the current local ReferralStore
     */
    @Nullable
    static ReferralStore getReferralStore() {
        return instance.referralStore;
    }

    /**
     * Returns null when the package info cannot be read. The app version on tracked events is then
     * left as it was.
     */
    @Nullable
    private String getHostVersionName(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        String version = null;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Garlador", "Could not retrieve host application version: %s", e);
        }

        return version;
    }

    /**
     * Process a deep link.
     *
     * @param link the link to create the event from, may be null.
     * @param skipCheck if false, the event is only queued if no deep link has been processed
     * since the last session reset.
     */
    private void processDeepLink(@Nullable Uri link, boolean skipCheck) {
        // Called with a null link by the session link check and with a real link by
        // handleDeepLink().
        NetworkEvent deepLink = DeepLinkFactory.create(this.eventDispatcher.getSessionId(), link);

        // The pending flag is consumed here, so only one event carries pendingLink = true.
        if (this.eventDispatcher.isDeepLinkPending()) {
            this.eventDispatcher.consumePendingLink();
            deepLink.eventData.pendingLink = true;
        }

        // Explicit links (skipCheck true) are always queued. The session check (skipCheck false)
        // queues at most one event until onSessionReset() clears the flag.
        if (skipCheck || !this.deepLinkHandled) {
            this.eventQueue.addEventAsync(deepLink);
        }

        // The flag is set even when nothing was queued, so later session checks stay silent for
        // this session.
        this.deepLinkHandled = true;
    }

    static void applyCaptureSettings(@NonNull CaptureBase capture) {
        RecordingConfig.applyCaptureSettings(capture);
    }

    static void handleLink(@NonNull NetworkEvent deepLink) {
        instance.eventQueue.addEventAsync(deepLink);
    }

    @Nullable
    static EventDispatcher getEventDispatcher() {
        return instance.eventDispatcher;
    }

    /**
     * @return default frame rate
     */
    @Keep
    public static int getFrameRate() {
        return RecordingConfig.defaultConfig().getFrameRate();
    }

    /**
     * Gets the delay of the last frame in milliseconds.
     *
     * @return delay of the last frame.
     */
    @Keep
    public static int getLastFrameDelay() {
        return RecordingConfig.defaultConfig().getLastFrameDelay();
    }

    /**
     * @return max frames
     */
    @Keep
    public static int getMaxFrames() {
        return RecordingConfig.defaultConfig().getMaxFrames();
    }

    /**
     * @param recordingId the ID of the recording
     * @return the number of frames recorded
     */
    @Keep
    public static int getNumberOfFrames(@Nullable final String recordingId) {
        // A null ID maps to the "default" recording, the same one renderPreviewOfGif() uses.
        String id = recordingId == null ? "default" : recordingId;
        try {
            return instance.recordingManager.getFrameCount(id);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
            return 0;
        }
    }

    /**
     * @return location of peak in gif playback
     */
    @Keep
    public static double getPeakLocation() {
        return RecordingConfig.defaultConfig().getPeakLocation();
    }

    /**
     * @return default playback frame rate
     */
    @Keep
    public static int getPlaybackFrameRate() {
        return RecordingConfig.defaultConfig().getPlaybackFrameRate();
    }

    /**
     * Get the frame data for the current recording.
     *
     * @param recordingId the ID of the recording to get frames for.
     */
    @Keep
    @Nullable
    public static PreviewData getPreviewDataForRecording(@Nullable final String recordingId) {
        // Returns null when the recording has no frames. A RuntimeException instead yields an
        // empty PreviewData with a 10 ms last-frame delay and a frame rate of 1000, not null.
        final long start = System.nanoTime();

        PreviewData previewData = null;
        try {
            String path = recordingId == null ? "default" : recordingId;
            Recording recording = instance.recordingManager.getRecording(new RecordingConfig().id(path));

            List<File> frames = recording.getFrames(instance.appContext);
            if (frames != null && frames.size() != 0) {
                String[] framePaths = new String[frames.size()];
                for (int i = 0; i < frames.size(); i++) {
                    framePaths[i] = frames.get(i).getAbsolutePath();
                }
                // The last frame is decoded, drawn with the overlay and saved to a new file. Only
                // the last path is swapped for that copy.
                if (recording.hasOverlay()) {
                    Bitmap lastFrameBitmap = BitmapFactory.decodeFile(frames.get(frames.size() - 1).getPath(), null);
                    Bitmap lastFrameWithOverlay = instance.persistence.applyLastFrameOverlay(recording, lastFrameBitmap);
                    File tempFile = recording.saveFrame(instance.appContext, lastFrameWithOverlay);
                    framePaths[frames.size() - 1] = tempFile.getAbsolutePath();
                }
                int lastFrameDelay = recording.getLastFrameDelay();
                int frameRate = recording.getPlaybackFrameRate();

                previewData = new PreviewData(framePaths, lastFrameDelay, frameRate);

                // A preview event is queued only when there were frames to return.
                PreviewEvent preview = PreviewEvent.create(instance.eventDispatcher.getSessionId());
                instance.eventQueue.addEventAsync(preview);
                DebugLog.logTiming("getPreviewDataForRecording", start);
            }
        } catch (RuntimeException e) {
            DebugLog.logException(e);
            previewData = new PreviewData(new String[0], 10, 1000);
        }
        return previewData;
    }

    /**
     * Get all shares.
     *
     * @param callback ShareCallback which will be invoked with the shares
     * @return a list of cached Garlador Shares
     */
    @Keep
    @NonNull
    public static List<Share> getShares(@Nullable final ShareCallback callback) {
        return getShares(callback, null);
    }

    /**
     * Get filtered shares.
     *
     * @param callback ShareCallback which will be invoked with the shares
     * @param filter filter which will be applied
     * @return a list of cached Garlador Shares
     */
    @Keep
    @NonNull
    public static List<Share> getShares(@Nullable final ShareCallback callback, @Nullable final ShareFilter filter) {
        final long start = System.nanoTime();
        List<Share> shares;
        try {
            shares = instance.sharingManager.getShares(callback, filter);
            DebugLog.logTiming("getShares", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
            shares = new ArrayList<>();
        }
        return shares;
    }

    /**
     * Get the custom sharing text which has been set.
     *
     * @return the sharing text
     */
    @Keep
    @Nullable
    public static String getSharingText() {
        return SharingManager.getTagline();
    }

    /**
     * Handle a deep link. If the SDK has not been started yet, the link is saved and handled on start.
     *
     * @param url which was received in your Activity onCreate() or onNewIntent() methods.
     * @return <code>true</code> if a link packet was successfully handled
     */
    @Keep
    public static boolean handleDeepLink(@Nullable final Uri url) {
        final long start = System.nanoTime();
        boolean deepLinkSent = false;

        // A null URL is rejected without logging.
        if (url == null) {
            return false;
        }

        try {
            // Links that are not Garlador links return false, so the caller can route them
            // elsewhere.
            if (!CaptureUtils.isGarladorUri(url)) {
                Log.d("Garlador", String.format(Locale.ENGLISH, "Ignoring apparently non-Garlador Uri: %s", url.toString()));
                return false;
            }

            // Before start(), the URL is parked and false is returned. start() replays it once the
            // instance exists.
            if (instance == null) {
                pendingDeepLink = url;
                DebugLog.logDebugMessage("Saving pre-start() url for later");
                return false;
            }

            // isDeepLinkPending() is read here, before processDeepLink() consumes it. This lets
            // both the listener event and the tracked event see the same pending state.
            Event deepLink = new Event(EventType.LINK_CLICKED, instance.eventDispatcher.isDeepLinkPending(), url);
            instance.referralCode = (ReferralCode) deepLink.getData().get("referralCode");

            if (instance.eventsListener != null) {
                // The listener is called synchronously on the caller's thread, before the link's
                // session event is queued, so the server's answer to it can't come first.
                instance.eventsListener.onEventsReceived(Collections.singletonList(deepLink));
            }
            instance.processDeepLink(url, true);

            DebugLog.logTiming("handleDeepLink", start);
            deepLinkSent = true;
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
        return deepLinkSent;
    }

    /**
     * Initialize the Garlador frame capture. This is used to initialize OpenGL capture from Unity.
     *
     * @param width the desired width of the recording.
     * @param height the desired height of the recording.
     * @param name the name of the recording.
     */
    @Keep
    public static void initCapture(int width, int height, @NonNull String name) {
        JNI.native_initCapture(width, height, name);
    }

    /**
     * Initialize the Garlador frame capture from the Unity render thread.
     */
    @Keep
    public static void initRenderThread() {
        JNI.native_initRenderThread();
    }

    /**
     * Signal the native screen capture thread that Unity has rendered a frame.
     */
    @Keep
    public static void notifyRenderComplete() {
        JNI.native_notifyRenderComplete();
    }

    /**
     * Pause an ongoing recording.
     */
    @Keep
    public static void pauseRecording() {
        final long start = System.nanoTime();
        try {
            instance.recordingManager.pause();
            // Clear cached shares on Android O and above
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                instance.sharingManager.clearCachedShares();
            }
            DebugLog.logTiming("pauseRecording", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Register score change, to be used in relation to a Garlador recording and shown in the shared content.
     *
     * This is an increment.
     */
    @Keep
    public static void registerScoreChange() {
        registerScoreChange(1);
    }

    /**
     * Register score change, to be used in relation to a Garlador recording and shown in the shared content.
     *
     * @param diff the score point(s) which will be added to the score.
     */
    @Keep
    public static void registerScoreChange(int diff) {
        final long start = System.nanoTime();
        try {
            instance.recordingManager.registerScore(diff);
            DebugLog.logTiming("registerScoreChange", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Render a preview of the default recording.
     *
     * @return the preview as a GifImageView
     */
    @Keep
    @Nullable
    public static GifImageView renderPreviewOfGif() {
        return renderPreviewOfGif("default");
    }

    /**
     * Render a preview of a recording. Pauses the current recording first.
     *
     * @param recordingId the ID of the recording
     * @return the preview as a GifImageView, or null if there is no recording
     */
    @Keep
    @Nullable
    public static GifImageView renderPreviewOfGif(@Nullable String recordingId) {
        GifImageView gifView = null;
        // Pausing first means no frames are added while the preview is assembled.
        pauseRecording();

        final long start = System.nanoTime();

        try {
            PreviewData previewData = getPreviewDataForRecording(recordingId);
            if (previewData != null) {
                String[] paths = previewData.getFramePaths();
                int finalFrameDelayMs = previewData.getLastFrameDelayMs();
                int fps = previewData.getPlaybackFrameRate();
                int frameDelay;

                GifImageView view = new GifImageView(instance.appContext);
                for (int i = 0, n = paths.length; i < n; i++) {
                    // Every frame but the last is shown for 1000 / fps ms, using integer division.
                    // For example, 10 fps gives 100 ms and 30 fps gives 33 ms. The last frame uses
                    // the configured last-frame delay. An fps of 0 throws ArithmeticException,
                    // which is caught below and yields null.
                    frameDelay = i == n - 1 ? finalFrameDelayMs : 1000 / fps;
                    view.addFrame(new File(paths[i]), frameDelay);
                }

                DebugLog.logTiming("renderPreviewOfGif", start);
                gifView = view;
            }
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
        return gifView;
    }

    /**
     * Reset the local identity when the SDK is started.
     */
    @Keep
    public static void resetIdentity() {
        // Only has effect if called before start(). Once the instance exists, the constructor
        // never runs again to read the flag.
        pendingIdentityReset = true;
    }

    /**
     * Enables the OpenGL capture method for GLSurfaceView or SurfaceView
     */
    @Keep
    public static void setCaptureMethod(CaptureMethod method) {
        // VIEW and any other value leave the current capture settings unchanged.
        switch(method) {
            case OPENGL:
                Garlador.applyCaptureSettings(new OpenGLScreenCapture());
                break;
            case VIEW:
            default:
                break;
        }
    }

    /**
     * Set debug logging enabled or disabled
     *
     * @param shouldDebug true if logging to LogCat should be enabled
     */
    @Keep
    public static void setDebug(boolean shouldDebug) {
        DebugLog.setDebug(shouldDebug);
    }

    /**
     * Change the default capture frame rate.
     *
     * @param frameRate per second
     */
    @Keep
    public static void setFrameRate(int frameRate) {
        RecordingConfig.setFrameRate(frameRate);
    }

    /**
     * Set the GifColorTable to use when creating gifs for sharing or previews.
     *
     * See the GifColorTable documentation for more information.
     *
     * @param gifColorTable the color table to use
     */
    @Keep
    public static void setGifColorTable(@NonNull GifColorTable gifColorTable) {
        GifColors.colorTable = gifColorTable;
    }

    /**
     * Set whether to keep previously completed recordings or start a new one when created.
     *
     * @param keepCompletedRecordings if you would like a completed recording to be recreated when started again.
     */
    @Keep
    public static void setKeepCompletedRecordings(boolean keepCompletedRecordings) {
        RecordingManager.setKeepCompletedRecordings(keepCompletedRecordings);
    }

    /**
     * Sets the delay of the last frame in milliseconds.
     *
     * @param delay of the last frame.
     */
    @Keep
    public static void setLastFrameDelay(@IntRange(from = 0) int delay) {
        RecordingConfig.setLastFrameDelay(delay);
    }

    /**
     * Sets an overlay for the last frame.
     *
     * @param drawable resource for the last frame.
     */
    @Keep
    public static void setLastFrameOverlay(@DrawableRes int drawable) {
        RecordingConfig.setLastFrameOverlayRes(drawable);
    }

    /**
     * Sets an overlay for the last frame.
     *
     * @param drawable for the last frame.
     */
    @Keep
    public static void setLastFrameOverlay(@Nullable String drawable) {
        RecordingConfig.setLastFrameOverlay(drawable);
    }

    /**
     * Change the max frames that a recording can be extended to.
     *
     * @param maxFrames the max frames.
     */
    @Keep
    public static void setMaxFrames(int maxFrames) {
        RecordingConfig.setMaxFrames(maxFrames);
    }

    /**
     * Change where the peak frame should occur during gif playback.
     *
     * @param peak as a percentage location of the recording
     */
    @Keep
    public static void setPeakLocation(@FloatRange(from = 0, to = 1) double peak) {
        RecordingConfig.setPeakLocation(peak);
    }

    /**
     * Change the default playback frame rate.
     *
     * @param frameRate per second
     */
    @Keep
    public static void setPlaybackFrameRate(int frameRate) {
        RecordingConfig.setPlaybackFrameRate(frameRate);
    }

    /**
     * Set a share listener.
     *
     * Sets a share listener which will handle callbacks for completed shares.
     *
     * @param shareListener the listener, or null to remove it
     */
    @Keep
    public static void setShareListener(@Nullable final ShareListener shareListener) {
        // Before start() there is no dispatcher, and the listener is ignored.
        ShareDispatcher dispatcher = ShareDispatcher.getInstance();
        if (dispatcher != null) {
            dispatcher.setShareListener(shareListener);
        }
    }

    /**
     * Sets the custom sharing text to be used.
     *
     * @param sharingText the custom proposed text
     */
    @Keep
    public static void setSharingText(@Nullable final String sharingText) {
        SharingManager.setTagline(sharingText);
    }

    /**
     * Share the recording with all installed applications on the host device.
     *
     * Prompts the user with an application selector.
     */
    @Keep
    public static void share() {
        share(null);
    }

    /**
     * Share the recording with all installed applications on the host device.
     *
     * Prompts the user with an application selector. Pauses the current recording first.
     *
     * @param shareConfig the optional share data and other share related options.
     */
    @Keep
    public static void share(@Nullable final ShareConfig shareConfig) {
        final long start = System.nanoTime();
        try {
            // share() pauses the recording before sharing. The shareTo* variants share without
            // pausing.
            instance.recordingManager.pause();
            // The URL path is the one saved from the server's referral reply, or the API key's
            // default when none was saved.
            instance.sharingManager.shareAsync(shareConfig, instance.getSharingUrlPath());
            DebugLog.logTiming("share", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * See {@link Garlador#shareToMail(ShareConfig)}.
     */
    @Keep
    public static void shareToMail() {
        shareToMail(null);
    }

    /**
     * Share the recording by e-mail.
     *
     * @param shareConfig the optional share data and other share related options.
     */
    @Keep
    public static void shareToMail(@Nullable final ShareConfig shareConfig) {
        final long start = System.nanoTime();
        try {
            instance.sharingManager.shareToEmail(shareConfig, instance.getSharingUrlPath());
            DebugLog.logTiming("shareMail", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * See {@link Garlador#shareToMessages(ShareConfig)}.
     */
    @Keep
    public static void shareToMessages() {
        shareToMessages(null);
    }

    /**
     * Share the recording by text message.
     *
     * @param shareConfig the optional share data and other share related options.
     */
    @Keep
    public static void shareToMessages(@Nullable final ShareConfig shareConfig) {
        final long start = System.nanoTime();
        try {
            instance.sharingManager.shareToMessagingApps(shareConfig, instance.getSharingUrlPath());
            DebugLog.logTiming("shareMessage", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * See {@link Garlador#shareToMessenger(ShareConfig)}.
     */
    @Keep
    public static void shareToMessenger() {
        shareToMessenger(null);
    }

    /**
     * Share the recording to Messenger.
     *
     * @param shareConfig the optional share data and other share related options.
     */
    @Keep
    public static void shareToMessenger(@Nullable final ShareConfig shareConfig) {
        final long start = System.nanoTime();
        try {
            instance.sharingManager.shareToMessaging(shareConfig, instance.getSharingUrlPath());
            DebugLog.logTiming("shareMessenger", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * See {@link Garlador#shareToTwitter(ShareConfig)}.
     */
    @Keep
    public static void shareToTwitter() {
        shareToTwitter(null);
    }

    /**
     * Share the recording to Twitter.
     *
     * @param shareConfig the optional share data and other share related options.
     */
    @Keep
    public static void shareToTwitter(@Nullable final ShareConfig shareConfig) {
        final long start = System.nanoTime();
        try {
            instance.sharingManager.shareToTwitter(shareConfig, instance.getSharingUrlPath());
            DebugLog.logTiming("shareTwitter", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Start the Garlador SDK.
     *
     * Start the SDK and let your users start sharing!
     *
     * @param context the context.
     * @param apiKey the Garlador API key.
     */
    @Keep
    public static void start(@NonNull final Context context, @NonNull final String apiKey) {
        start(context, apiKey, null);
    }

    /**
     * Start the Garlador SDK with a listener for received Garlador events.
     *
     * Start the SDK and let your users start sharing!
     *
     * @param context the context.
     * @param apiKey the Garlador API key.
     * @param onEventsReceivedListener receives Garlador events.
     */
    @Keep
    public static void start(@NonNull final Context context, @NonNull final String apiKey, @Nullable final OnEventsReceivedListener onEventsReceivedListener) {
        final long start = System.nanoTime();
        try {
            // Double-checked locking. Later calls reuse the existing instance and ignore their key
            // and listener.
            if (Garlador.instance == null) {
                synchronized (Garlador.class) {
                    if (Garlador.instance == null) {
                        Garlador.instance = new Garlador(context, apiKey, onEventsReceivedListener);
                    }
                }
            }
            // Replayed only after the instance exists. If the constructor threw, this is skipped
            // and the link stays parked for the next start().
            if (pendingDeepLink != null) {
                handleDeepLink(pendingDeepLink);
                pendingDeepLink = null;
            }
            DebugLog.logTiming("start", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Starts recording with a given View.
     *
     * @param view to capture
     */
    @Keep
    public static void startRecording(@Nullable View view) {
        startRecording(view, null);
    }

    /**
     * Starts recording with a given View and configuration.
     *
     * @param view to capture
     * @param config with additional options for the recording.
     */
    @Keep
    public static void startRecording(@Nullable View view, @Nullable RecordingConfig config) {
        final long start = System.nanoTime();
        try {
            instance.recordingManager.start(view, config);
            DebugLog.logTiming("startRecording", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Stop recording.
     */
    @Keep
    public static void stopRecording() {
        final long start = System.nanoTime();
        try {
            instance.recordingManager.stop();
            // Clear cached shares on Android O and above
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                instance.sharingManager.clearCachedShares();
            }
            DebugLog.logTiming("stopRecording", start);
        } catch (RuntimeException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Submit debug data.
     *
     * @param message the debug message to submit
     */
    @Keep
    public static void submitDebugData(@Nullable final String message) {
        DebugLog.submitDebugData(message);
    }

    @Override
    public void onSessionStart() {
        // Each new session begins with recording paused.
        this.recordingManager.pause();
        this.sharingManager.refreshIfStale();
    }

    @Override
    public void onSessionLinkCheck() {
        // A null link with skipCheck false means at most one session link event per session.
        processDeepLink(null, false);
    }

    @Override
    public void onReferralReceived(@Nullable final String path) {
        saveSharingUrlPath(path);
    }

    @Override
    public void onNotificationsReceived(@NonNull final List<Event> notifications) {
        if (this.eventsListener != null) {
            this.eventsListener.onEventsReceived(notifications);
        }
    }

    void saveSharingUrlPath(@Nullable final String path) {
        // Storing null removes the key, so getSharingUrlPath() falls back to the default path.
        this.preferences.edit().putString("garlador-sharing-URL-path", path).apply();
    }

    @Override
    public void onSessionReset() {
        this.eventQueue.addEventAsync(SessionEndedEvent.create(this.eventDispatcher.getSessionId()));
        this.eventQueue.flushAsync();
        this.eventDispatcher.resetSession();
        this.deepLinkHandled = false;
        this.recordingManager.pause();

        this.client.post(new Runnable() {
            @Override
            public void run() {
                CaptureUtils.deleteOldFiles(CaptureUtils.getCacheDirectory(appContext));
            }
        });

        this.sharingManager.postToShareThread(new Runnable() {
            @Override
            public void run() {
                CaptureUtils.deleteOldFiles(CaptureUtils.getFilesDirectory(appContext));
            }
        });

        this.preferences.edit().putLong("garlador-local-time-offset", TimeOffset.getOffset()).apply();
    }

    @Nullable
    String getSharingUrlPath() {
        return this.preferences.getString("garlador-sharing-URL-path", this.defaultSharingUrlPath);
    }

    @Override
    public void saveReferralCode(@NonNull final String referralCode)
    {
        // The code is kept in memory and in preferences.
        this.referralStore.setReferralCode(referralCode);
        preferences.edit().putString("garlador-referral-link", referralCode).apply();

        // The user ID listener is one-shot: it is cleared after its first call.
        if (this.userIdListener != null) {
            this.userIdListener.onUserIdReceived(referralCode);
            this.userIdListener = null;
        }
    }

    /**
     * See {@link Garlador#share(ShareConfig)}.
     */
    @Keep
    public interface ShareListener {

        /**
        * See {@link Garlador#share(ShareConfig)}.
        */
        void didCompleteShare();

        /**
         * Share was dismissed by the user.
         *
         * Does not guarantee that the sharing actually failed.
         */
        void didDismissShare();

        /**
         * Share was possibly completed by the user.
         *
         * Does not guarantee that the sharing actually completed.
         */
        void didPossiblyCompleteShare();
    }

    /**
     * See {@link Garlador#getShares(ShareCallback)}.
     */
    @Keep
    public interface ShareFilter {

        /**
         * See {@link Garlador#getShares(ShareCallback)}.
         */
        boolean accept(@NonNull final Share share);
    }

    /**
     * See {@link Garlador#getShares(ShareCallback)}.
     */
    @Keep
    public interface ShareCallback {

        /**
         * See {@link Garlador#getShares(ShareCallback)}.
         */
        void shares(@NonNull final List<Share> shares);
    }

    /**
     * A user ID has been received from the Garlador API.
     */
    @Keep
    public interface OnUserIdReceivedListener {

        /**
         * A user ID has been received from the Garlador API.
         */
        void onUserIdReceived(@NonNull final String userId);
    }

    /**
     * Custom event listener
     */
    @Keep
    public interface OnEventsReceivedListener {

        /**
         * Custom event listener
         */
        void onEventsReceived(@NonNull final List<Event> events);
    }

    /**
     * Set capture method.
     */

    @Keep
    public enum CaptureMethod {
        /**
         * Capture from views.
         */
        VIEW,

        /**
         * Capture using OpenGL, use only for OpenGL surface views.
         */
        OPENGL,
    }
}
