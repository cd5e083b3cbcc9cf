/*
 * Starts the SDK the way the app does, through Robolectric activities and broadcasts, and checks
 * each job against a local stub server whose received requests the tests search as text. The SDK
 * lives in static fields, so forget clears them before the class and after every test, and
 * tearDown also ends the session state and resets the stub's failure and clock settings. Work that
 * the SDK posts to the main looper or to other threads is waited for with await, while a few calls
 * are asserted right away because their events arrive before those calls return.
 */
package co.garlador.garlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.ixlavik.android.impl.ui.IxlavikSplashActivity;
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
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.GarladorApi;
import stubserver.StubServer;

/** The SDK as the app starts it, and each of its jobs through Garlador's public calls. */
@RunWith(RobolectricTestRunner.class)
public class GarladorTest {
    /**
     * Its referralCode query value is what the click events and the posted requests are checked
     * for.
     */
    static final Uri LINK = Uri.parse("https://garlador.example/g/cats?referralCode=ab12cd34-share-1");

    /**
     * A copy-on-write list, so clicks() can stream it while the listener adds events from another
     * thread.
     */
    final List<Event> events = new CopyOnWriteArrayList<>();
    Application app;
    SharedPreferences preferences;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // Clearing here too keeps the first test from inheriting an SDK left behind by another
        // test class.
        forget();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = CaptureUtils.getPreferences(app);
        // Cleared for each test, so sent() sees only this test's traffic.
        StubServer.requests.clear();
    }

    @After
    public void tearDown() throws Exception {
        SdkState.end();
        GarladorApi.failWith = 0;
        GarladorApi.clockAhead = 0;
        forget();
    }

    /** Drops the SDK that an app started, so the next start builds a new one. */
    static void forget() throws Exception {
        for (String name : new String[]{"instance", "pendingDeepLink"}) {
            Field field = Garlador.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works because both fields are static.
            field.set(null, null);
        }
    }

    /** Gives the SDK that the app started a listener for its events. */
    void listen() throws Exception {
        Field instance = Garlador.class.getDeclaredField("instance");
        Field listener = Garlador.class.getDeclaredField("eventsListener");
        instance.setAccessible(true);
        listener.setAccessible(true);
        // The SDK instance must already exist, since setting an instance field on a null target
        // throws; its eventsListener is replaced by one that appends each batch to events.
        listener.set(instance.get(null), (Garlador.OnEventsReceivedListener) events::addAll);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Idling the main looper each round runs what the SDK posted there; 200 rounds of 25
            // ms give about 5 s before the final assertion fails.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean sent(String... parts) {
        for (String request : StubServer.requests) {
            boolean all = true;
            // Every part must occur in the same request, e.g. a session-started and a
            // session-ended posted in separate requests don't match together.
            for (String part : parts) all &= request.contains(part);
            if (all) return true;
        }
        return false;
    }

    long clicks() {
        return events.stream().filter(event -> event.type == EventType.LINK_CLICKED).count();
    }

    String referralCode() {
        return preferences.getString("garlador-referral-link", null);
    }

    @Test
    public void appStartsTheSdkWhichSendsTheSessionAndKeepsTheReferral() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> sent("POST /garlador/events", "session-started"));
        String identity = preferences.getString("garlador-identity", "");
        // The identity is read once, and the stored referral code must become its first 8
        // characters.
        await(() -> identity.substring(0, 8).equals(referralCode()));
        await(() -> "g/cats".equals(preferences.getString("garlador-sharing-URL-path", null)));
    }

    @Test
    public void eventsStayOnDiskWhileTheServerFailsAndGoWithTheSessionReset() throws Exception {
        GarladorApi.failWith = 503;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        File queue = new File(app.getFilesDir(), "Garlador/event-queue.json");
        // While the server answers 503 the session event must wait in this file; an absent or
        // half-written file reads as no bytes, and polling goes on.
        await(() -> queue.exists() && new String(readQuietly(queue)).contains("session-started"));
        // The server's clock is an hour ahead: the first try is challenged and signed again.
        GarladorApi.failWith = 0;
        GarladorApi.clockAhead = 3600;
        activity.pause().stop().destroy();
        // All three parts in one request show that the queued event went out together with the end
        // of the session.
        await(() -> sent("POST /garlador/events", "session-started", "session-ended"));
        await(() -> referralCode() != null);
        // 3600 s ahead is 3,600,000 ms, and the measured offset may miss it by under 5 s.
        assertTrue(Math.abs(TimeOffset.getOffset() - 3600000) < 5000);
    }

    static byte[] readQuietly(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Test
    public void deepLinkGoesToTheListenerAndItsOpeningComesBackAsANotification() throws Exception {
        listen();
        // A link to another host is refused.
        assertFalse(Garlador.handleDeepLink(Uri.parse("https://example.org/page")));
        assertTrue(Garlador.handleDeepLink(LINK));
        // The click is already in events when handleDeepLink returns; only the share-opened event
        // comes later, so only it is awaited.
        assertEquals(EventType.LINK_CLICKED, events.get(0).type);
        assertEquals("ab12cd34-share-1", events.get(0).getData().get("referralCode").toString());
        await(() -> events.size() == 2);
        assertEquals(EventType.RECEIVED_SHARE_OPENED, events.get(1).type);
    }

    @Test
    public void linkBeforeStartIsHandledAtStart() throws Exception {
        forget();
        // With no SDK started the link is refused for now but kept, and start delivers it to the
        // new listener before returning.
        assertFalse(Garlador.handleDeepLink(LINK));
        Garlador.start(app, app.getString(R.string.garlador_api_key), events::addAll);
        assertEquals(EventType.LINK_CLICKED, events.get(0).type);
    }

    @Test
    public void activitiesOpenedByALinkHandItOn() throws Exception {
        listen();
        // A plain activity opened by the link counts one click.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup();
        assertEquals(1, clicks());
        Activity unity = Robolectric.buildActivity(GarladorUnityDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        assertEquals(2, clicks());
        // The Unity entry activity counts a second click, starts the splash activity and finishes
        // itself.
        assertEquals(IxlavikSplashActivity.class.getName(), shadowOf(unity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unity.isFinishing());
    }

    @Test
    public void aLinkIsHandledOnceAndARotationKeepsTheSession() throws Exception {
        listen();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup();
        String session = Garlador.getEventDispatcher().getSessionId();
        // Back from the background: the activity starts again with the same launching link.
        activity.pause().stop().restart().resume();
        // The restarted activity still carries the same intent, yet the click count stays at 1.
        assertEquals(1, clicks());
        activity.recreate();
        // recreate builds a new activity instance, and the session id must survive it.
        assertEquals(session, Garlador.getEventDispatcher().getSessionId());
    }

    @Test
    public void installReferrerLinkIsHandledAsPending() throws Exception {
        listen();
        // The whole link goes URL-encoded into the referrer extra, and the SDK must turn it into a
        // pending click.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", Uri.encode(LINK.toString())));
        await(() -> clicks() == 1 && events.get(0).toString().contains("pendingLink=true"));
        await(() -> sent("POST /garlador/events", "ab12cd34-share-1", "\"pendingLink\":true"));
    }

    @Test
    public void resetIdentityGivesANewUser() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> referralCode() != null);
        String user = referralCode();
        forget();
        // The reset runs while no SDK is started; the next start and link must store a referral
        // code different from the old user's.
        Garlador.resetIdentity();
        Garlador.start(app, app.getString(R.string.garlador_api_key));
        Garlador.handleDeepLink(LINK);
        await(() -> !user.equals(referralCode()));
    }

    @Test
    public void debugLogsAndSubmitsDebugData() throws Exception {
        Garlador.setDebug(true);
        try {
            Garlador.setSharingText("beat me");
            Garlador.handleDeepLink(LINK);
            assertFalse(ShadowLog.getLogsForTag("GarladorCanonical").isEmpty());
        } finally {
            // Turned off in finally, so a failed assertion doesn't leave debug logging on for
            // later tests.
            Garlador.setDebug(false);
        }
        Garlador.submitDebugData("it broke");
        // The issue report must carry the message and the app's package name.
        await(() -> sent("POST /garlador/issues", "it broke", "\"package\":\"com.cats.talvetro\""));
    }

    @Test
    public void recordingDefaults() {
        Garlador.setFrameRate(20);
        Garlador.setPlaybackFrameRate(15);
        Garlador.setMaxFrames(80);
        Garlador.setLastFrameDelay(500);
        Garlador.setPeakLocation(0.25);
        assertEquals("20 15 80 500 0.25", Garlador.getFrameRate() + " " + Garlador.getPlaybackFrameRate() + " "
                + Garlador.getMaxFrames() + " " + Garlador.getLastFrameDelay() + " " + Garlador.getPeakLocation());
        // A RecordingConfig created after setMaxFrames takes 80 as its limit.
        assertEquals(80, new RecordingConfig().id("level-2").getMaxFrames());
    }
}
