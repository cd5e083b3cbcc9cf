/*
 * Drives the SDK's sharing under Robolectric as the game does, through a GarladorSdk bridge
 * object. It checks what reaches the share listener, which activities get started, what lands in
 * preferences and what requests the stub server records. Each test starts from setUp's fresh
 * CATSActivity, bridge and listener, and first waits for the referral link, since share text
 * carries it. Helpers read private SDK state by reflection (the package cache, its refresher pool,
 * the API client). They play the chooser's part by firing its IntentSender and handing
 * ShareActivity a result. tearDown ends the SDK state, resets the server's failure code and
 * empties FileProvider's static cache.
 */
package co.garlador.garlador;

import static co.garlador.garlador.GarladorTest.await;
import static co.garlador.garlador.GarladorTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.GarladorSdk;
import com.zaldelix.cats.NativeShadows;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.GarladorApi;
import stubserver.StubServer;

/** Sharing, the share list and the game's bridge GarladorSdk, through the calls the game makes. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * The one target most tests install; its flattened name is what the frecency scores and the
     * share events carry.
     */
    static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Send");

    /**
     * Each outcome the listener hears, as a word, in arrival order; tests compare the whole list,
     * e.g. dismissed, then possibly completed, then completed.
     */
    final List<String> outcomes = new CopyOnWriteArrayList<>();
    Application app;
    /**
     * Built and set up afresh per test; the tests end the session by pausing, stopping and
     * destroying it, which is when queued events are posted.
     */
    ActivityController<CATSActivity> game;
    /**
     * Made with 7, the number that leads every handleEvent call the native shadows record.
     */
    GarladorSdk sdk;

    @BeforeClass
    public static void server() throws Exception {
        // The stub server is started once for the whole class through GarladorTest.
        GarladorTest.server();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the activity starts, so the session start's own requests are the first
        // ones recorded for this test.
        StubServer.requests.clear();
        game = Robolectric.buildActivity(CATSActivity.class).setup();
        sdk = new GarladorSdk(7);
        // Any calls this first request makes are cleared on the next line, so a test's count of
        // native calls starts at zero.
        sdk.requestEvents();
        NativeShadows.calls.clear();
        // Replaces whatever listener an earlier test left; the dismissed-shares test sets it to
        // null part way through.
        Garlador.setShareListener(new Garlador.ShareListener() {
            public void didCompleteShare() { outcomes.add("completed"); }
            public void didDismissShare() { outcomes.add("dismissed"); }
            public void didPossiblyCompleteShare() { outcomes.add("possibly completed"); }
        });
        // The server's answer to the session start names the user, whom share links carry.
        await(() -> CaptureUtils.getPreferences(app).getString("garlador-referral-link", null) != null);
    }

    @After
    public void tearDown() throws Exception {
        SdkState.end();
        // A test that makes the server fail must not leave it failing for the next one.
        GarladorApi.failWith = 0;
        // The same call comes before a second Garlador.start in the upload retry test.
        GarladorTest.forget();
        // The file provider keeps its folders, which are new for each test.
        ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
    }

    /** Installs apps whose activities take a GIF; the package broadcast tells the SDK. */
    void install(ComponentName... targets) throws Exception {
        // The filter is added before the broadcast, since the cache refreshes on the package-added
        // broadcast and must find the image/gif send filter then.
        for (ComponentName target : targets) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, IntentFilter.create(Intent.ACTION_SEND, "image/gif"));
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + target.getPackageName())));
        }
    }

    /** The SDK's cached share targets. */
    PackageCache targets() throws Exception {
        // A static field, so it is read with a null target.
        Object sdk = field(null, Garlador.class, "instance");
        // The path instance, sharingManager, packageCache is all private, so renaming any of these
        // fails the tests at run time rather than at compile time.
        return (PackageCache) field(field(sdk, Garlador.class, "sharingManager"), SharingManager.class, "packageCache");
    }

    /** Waits for the cache to hold {@code count} targets and for its one refresher to be back, ready for the next request. */
    static void refreshed(PackageCache targets, int count) throws Exception {
        // The pool is non-empty only when its refresher has come back; waiting on the size alone
        // could let the next broadcast arrive while a refresh still runs.
        Collection<?> refresher = (Collection<?>) field(targets, PackageCache.class, "refresherPool");
        await(() -> targets.getCachedPackages().size() == count && !refresher.isEmpty());
    }

    /**
     * A null target reads a static field; getDeclaredField looks only at type itself, so type must
     * be the class that declares the field.
     */
    static Object field(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda keep what it found: getNextStartedActivity removes the
        // intent it returns, so once one is held later polls skip the call.
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The game presents a share; ShareActivity opens the chooser. */
    ActivityController<ShareActivity> share() throws Exception {
        sdk.presentShare();
        // presentShare only records the start of ShareActivity; building the activity from that
        // intent is what runs it under Robolectric.
        return Robolectric.buildActivity(ShareActivity.class, nextStarted()).setup();
    }

    /** The chooser that ShareActivity started (which the app's started activities list too). */
    Intent chooser(ActivityController<ShareActivity> share) {
        // Drops the app-level copy of the chooser start, so a later nextStarted returns the next
        // share's intent rather than this chooser.
        shadowOf(app).getNextStartedActivity();
        // ShareActivity started the chooser for a result, so its shadow holds the intent together
        // with the request to answer.
        return shadowOf(share.get()).getNextStartedActivityForResult().intent;
    }

    /** The user picks a target in the chooser (which tells the app through its IntentSender, SDK 35's key), and the chooser returns. */
    static void pick(ActivityController<ShareActivity> share, Intent chooser, ComponentName target, int result) throws Exception {
        // A null target means the user picked nothing: only the result is delivered.
        if (target != null) {
            // The pick reaches the SDK through the sender the chooser intent carries; idling first
            // delivers it before the result, in the order a chooser keeps.
            chooser.<IntentSender>getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)
                    .sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, target), null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With a pick, RESULT_OK reads as completed and RESULT_CANCELED as possibly completed;
        // RESULT_CANCELED with no pick reads as dismissed.
        shadowOf(share.get()).receiveResult(chooser, result, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageChangesUpdateTheShareTargets() throws Exception {
        PackageCache targets = targets();
        // The cache takes one change at a time: each waits for the one before it to have ended.
        refreshed(targets, 0);
        // The add broadcast puts CHAT in the cache, and the remove broadcast takes it out, though
        // the package manager still lists it.
        install(CHAT);
        refreshed(targets, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT.getPackageName())));
        refreshed(targets, 0);
        // A session five minutes on refreshes them from the package manager, where the app still is.
        game.pause().stop().destroy();
        TimeOffset.setOffset(TimeOffset.getOffset() + 300000);
        Robolectric.buildActivity(Activity.class).setup();
        // That refresh reads the package manager, where CHAT's filter remains, so the count goes
        // back to 1.
        await(() -> targets.getCachedPackages().size() == 1);
    }

    @Test
    public void shareGoesThroughTheChooserToThePickedTargetWithTheSharingText() throws Exception {
        PackageCache targets = targets();
        install(CHAT);
        // Waiting here makes sure CHAT is cached before the share, so the chooser lists it among
        // its initial intents.
        await(() -> targets.getCachedPackages().size() == 1);
        sdk.setSharingText("Beat my score");
        assertEquals("Beat my score", Garlador.getSharingText());

        ActivityController<ShareActivity> share = share();
        Intent chooser = chooser(share);
        // The chooser's main intent is a mailto send; installed targets come as initial intents.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:", email.getAction() + " " + email.getDataString());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the sharing text, a newline, then the share link with its referral code.
        assertTrue(text, text.startsWith("Beat my score\nhttps://garlador.example/g/cats?referralCode="));
        // Nothing was recorded, so there is no GIF to hand on.
        assertNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(CHAT, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getComponent());
        // While the chooser is open, the share is posted to the server with the game as its
        // source.
        await(() -> sent("POST /garlador/shares", "\"source\":\"game\""));

        // Picking CHAT with RESULT_OK yields completed and raises CHAT's frecency score, keyed as
        // package, a dash, then class.
        pick(share, chooser, CHAT, Activity.RESULT_OK);
        assertEquals(List.of("completed"), outcomes);
        await(() -> CaptureUtils.getPreferences(app).getString("PREF_GARLADOR_FRECENCY_SCORES", "").contains("com.example.chat-com.example.chat.Send"));
        // The share's events go to the server when the session ends.
        String shareId = Uri.parse(text.substring(text.indexOf('\n') + 1)).getQueryParameter("referralCode").substring(9);
        share.destroy();
        game.pause().stop().destroy();
        await(() -> sent("POST /garlador/events", "share-dialog", "share-completed", "\"channel\":\"" + CHAT.flattenToString() + "\"",
                "\"sharingId\":\"" + shareId + "\"", "\"fromUrl\":\"https://garlador.example/g/cats?referralCode"));
    }

    @Test
    public void sharedRecordingGoesToTheServerAsAGifThatStoppingTheRecordingClears() throws Exception {
        record();
        ActivityController<ShareActivity> share = share();
        // ShareActivity's intent carries the share id, which the GIF upload names in its query.
        String shareId = share.getIntent().getStringExtra("EXTRA_SHARE_ID");
        // The recording called default is written to the cache's Garlador folder as default.gif
        // before the chooser opens.
        File gif = new File(app.getCacheDir(), "Garlador/default.gif");
        assertTrue(gif.length() > 0);
        // The upload body begins with the GIF header.
        await(() -> sent("POST /garlador/gifs?shareId=" + shareId, "GIF89a"));
        sdk.stopRecording();
        await(() -> !gif.exists());
        // Deleting the recording deletes its GIF, and the next share has no GIF to hand on.
        chooser(share);
        chooser(share());
        Garlador.deleteRecording("default");
        assertFalse(gif.exists());
        // The third share's mail intent has no stream once the recording is gone.
        assertNull(chooser(share()).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void gifThatFailedToUploadGoesAtTheNextStartAndLeavesTheStore() throws Exception {
        record();
        // From here every server call fails with 503, so the upload fails and the GIF is kept in
        // the share directory.
        GarladorApi.failWith = 503;
        sdk.presentShare();
        nextStarted();
        File stored = CaptureUtils.getShareDirectory(app);
        await(() -> stored.list().length == 1);
        // The stored file is named after its share id, as the id followed by .gif.
        String shareId = stored.list()[0].replace(".gif", "");
        GarladorApi.failWith = 0;
        GarladorTest.forget();
        // A fresh start with the server answering again uploads the stored GIF and empties the
        // store.
        Garlador.start(app, app.getString(R.string.garlador_api_key));
        await(() -> sent("POST /garlador/gifs?shareId=" + shareId, "GIF89a") && stored.list().length == 0);
    }

    @Test
    public void dismissedAndPossiblyCompletedSharesAreReported() throws Exception {
        ActivityController<ShareActivity> share = share();
        // No pick and a cancel: dismissed.
        pick(share, chooser(share), null, Activity.RESULT_CANCELED);
        share = share();
        // A pick but a cancel: possibly completed.
        pick(share, chooser(share), CHAT, Activity.RESULT_CANCELED);
        // A listener cleared before the outcome is delivered still hears of its share.
        share = share();
        // The result is only handled when the looper idles, so clearing the listener in between
        // shows that the outcome goes to the listener set when the share began.
        shadowOf(share.get()).receiveResult(chooser(share), Activity.RESULT_OK, null);
        Garlador.setShareListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismissed", "possibly completed", "completed"), outcomes);
    }

    @Test
    public void sharesToOneKindOfAppGoToTheOneMatchTheChooserOfSeveralOrShareActivityForNone() throws Exception {
        record();
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Compose");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // One target of the first kind, and two mail targets: the mail app and the third package,
        // as the chooser below shows.
        install(twitter, mail, new ComponentName("com.fsck.k9", "com.fsck.k9.Send"));
        Garlador.shareToTwitter();
        // With a single match, its activity is started directly.
        assertEquals(twitter, nextStarted().getComponent());
        Garlador.shareToMail();
        // With two matches, a chooser opens, with one as its main intent and the other as its
        // single initial intent.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(mail, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getComponent());
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Garlador.shareToMessenger();
        // With no match installed, the share falls back to ShareActivity.
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
        // One share each, the one that fell back to ShareActivity too.
        assertEquals(3, Garlador.getShares(null).size());
    }

    @Test
    public void sharesAreRefreshedFromTheServerAndDeleted() throws Exception {
        sdk.presentShare();
        nextStarted();
        List<Share> refreshed = new CopyOnWriteArrayList<>();
        // The stored list comes back at once; the callback later gets the list refreshed from the
        // server.
        List<Share> shares = Garlador.getShares(refreshed::addAll);
        assertEquals(1, shares.size());
        await(() -> refreshed.size() == 1);
        // The server is asked for shares by referral code.
        assertTrue(sent("GET /garlador/shares?ids=" + shares.get(0).getReferralCode()));
        assertEquals(shares.get(0).getShareId(), refreshed.get(0).getShareId());
        // A share with no referral code yet is left out, and the others are still refreshed.
        refreshed.clear();
        ((ApiClient) field(field(null, Garlador.class, "instance"), Garlador.class, "client")).updateShares(List.of(new Share(), shares.get(0)), refreshed::addAll);
        await(() -> refreshed.size() == 1);
        // A predicate that accepts every share deletes them all.
        Garlador.deleteShares(share -> true);
        assertTrue(Garlador.getShares(null).isEmpty());
    }

    @Test
    public void bridgeHandsTheEventsToTheGameWhenItAsks() throws Exception {
        sdk.presentShare();
        await(() -> sent("POST /garlador/shares") && !Garlador.getShares(null).isEmpty());
        Share share = Garlador.getShares(null).get(0);
        // Opening the share's own link counts as a click on it.
        Garlador.handleDeepLink(Uri.parse(share.getUrl()));
        // The link clicked, and the server's notice of the share opened.
        await(() -> {
            sdk.requestEvents();
            return NativeShadows.calls.size() == 2;
        });
        // Each call is the bridge number 7, an event kind, then its fields; the click lists the
        // referral code, the other gives the share's url and id.
        assertEquals(List.of("handleEvent 7 2   [" + share.getReferralCode() + "]", "handleEvent 7 0 " + share.getUrl() + " " + share.getShareId() + " []"), NativeShadows.calls);
    }

    /** The game records its screen through the bridge. */
    void record() throws Exception {
        // At 50 frames a second the three frames come quickly; the count is read through
        // RecordingTest after a tick.
        sdk.setFrameRate(50);
        sdk.startRecording();
        await(() -> RecordingTest.framesAfterATick() >= 3);
        sdk.stopRecording();
    }

    @Test
    public void bridgeRecordsTheGameAndShowsPausesResumesAndHidesThePreview() throws Exception {
        record();
        sdk.showPreview(1.5f, 0.1f, 0.05f, 0.1f);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The preview's container is the content view's second child, after the game's own view.
        View preview = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        // The preview plays every frame the recording holds.
        assertEquals(Garlador.getNumberOfFrames(null), ((AnimationDrawable) ((GifImageView) preview).getDrawable()).getNumberOfFrames());
        // On the 320x470 screen: 80% of its height, 1.5 times as wide.
        assertEquals("562x375", preview.getLayoutParams().width + "x" + preview.getLayoutParams().height);
        sdk.pausePreview();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing hides the preview but keeps it in place; only hidePreview takes it out of its
        // parent.
        assertEquals(View.INVISIBLE, preview.getVisibility());
        sdk.resumePreview();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
        sdk.hidePreview();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, preview.getParent());
    }

    @Test
    public void bridgeSetsTheOptions() throws Exception {
        sdk.setFrameRate(12);
        sdk.setPlaybackFrameRate(8);
        sdk.setMaxFrames(40);
        sdk.setLastFrameDelay(700);
        // Each setter is read back through Garlador's static getters.
        assertEquals("12 8 40 700", Garlador.getFrameRate() + " " + Garlador.getPlaybackFrameRate() + " " + Garlador.getMaxFrames() + " " + Garlador.getLastFrameDelay());
        sdk.setDebug(true);
        try {
            sdk.submitDebugData();
            // Submitting debug data posts an issue and logs under the GarladorCanonical tag.
            await(() -> sent("POST /garlador/issues") && !ShadowLog.getLogsForTag("GarladorCanonical").isEmpty());
        } finally {
            // Turned off in finally, so a failed wait does not leave debug on for later tests.
            sdk.setDebug(false);
        }
    }
}
