/*
 * Checks the Syrira agent's events as the game starts, pauses, resumes and tracks actions and
 * purchases, by reading the batches it posts to a local server. Each test starts from cleared
 * secure preferences, so the agent sees a first launch unless a test says otherwise. lastEvent
 * waits for the agent's sender, then parses the body of the last Syrira POST from the server's
 * request log. kept reads the events still stored in the session. Other tests cover a server that
 * does not know the user, SecurePreferences encryption, the location read and the install
 * referrer.
 */
package com.syrira.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.syrira.sdk.model.Event;
import com.syrira.sdk.receivers.WReceiver;
import com.syrira.sdk.session.SecurePreferences;
import com.syrira.sdk.session.SessionManager;
import com.zaldelix.cats.CATSActivity;
import com.zaldelix.cats.SdkState;
import com.zaldelix.cats.WizzoWrapper;
import com.zf3.core.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyriraTest {

    private ActivityController<CATSActivity> activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ServiceLocator.reset();
        // Clearing these removes the first-launch flag and any kept events, so each test starts as
        // a first run.
        new SecurePreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** As the app's start: the game creates the wrapper once its activity runs. */
    private WizzoWrapper start() {
        // setup() runs create, start and resume, so the wrapper is built once the activity is
        // running.
        activity = Robolectric.buildActivity(CATSActivity.class).setup();
        return new WizzoWrapper(1L);
    }

    /** Waits for the sender, then gives the last event of the last batch posted to Syrira. */
    private static JSONObject lastEvent() throws Exception {
        // get() blocks until the empty task has run on the sender; the test relies on posts
        // submitted before it having finished by then.
        Syrira.sender.submit(() -> { }).get();
        String last = null;
        for (String request : StubServer.requests)
            if (request.startsWith("POST /syrira/")) last = request;
        // A log line is method, path and body. The first space after index 5 ends the path, so
        // "POST /syrira/x [...]" yields the JSON array after it.
        JSONArray batch = new JSONArray(last.substring(last.indexOf(' ', 5) + 1));
        return batch.getJSONObject(batch.length() - 1);
    }

    private static String kept() {
        // After a successful post the stored list is "[]"; a held batch stays here.
        return WManager.getInstance().getSessionManager().getStringPreference(Syrira.EVENTS);
    }

    @After
    public void end() throws Exception {
        SdkState.end();
    }

    @Test
    public void startSendsFirstRunWithCampaign() throws Exception {
        start();
        JSONObject event = lastEvent();
        assertEquals("FIRST_RUN", event.getString("t"));
        assertEquals("wizzo", event.getString("campaign"));
        assertEquals("[]", kept());
    }

    @Test
    public void pauseSendsTimeSpentAndResumeSendsOpen() throws Exception {
        start();
        // Pausing sends TIME_SPENT and resuming sends OPEN; each is read once its post has
        // finished.
        activity.pause();
        assertEquals("TIME_SPENT", lastEvent().getString("t"));
        activity.resume();
        assertEquals("OPEN", lastEvent().getString("t"));
    }

    @Test
    public void trackActionSendsInAppAction() throws Exception {
        start().trackAction("level_up");
        JSONObject event = lastEvent();
        assertEquals("INAPP_ACTION", event.getString("t"));
        assertEquals("level_up", event.getString("ac"));
    }

    @Test
    public void trackPurchaseSendsPurchase() throws Exception {
        start().trackPurchase(4.99, "USD", "gems", "inapp", "GPA.1");
        JSONObject event = lastEvent();
        assertEquals("PURCHASE", event.getString("t"));
        assertEquals(4.99, event.getDouble("rv"), 0);
        assertEquals("USD", event.getString("cc"));
        assertEquals("inapp", event.getString("pt"));
        assertEquals("GPA.1", event.getString("receipt_id"));
    }

    @Test
    public void unknownUserKeepsTheBatchUntilResendAfter() throws Exception {
        // A client whose FIRST_RUN the server never saw: its OPEN gets "user not found".
        new SecurePreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(SessionManager.IS_FIRST_LAUNCHED, false).commit();
        WizzoWrapper wrapper = start();
        assertEquals("OPEN", lastEvent().getString("t"));
        long posted = syriraRequests();
        // The failed post sets RESEND_AFTER more than 50 seconds ahead.
        assertTrue(WManager.getInstance().getSessionManager().getLongPreference(SessionManager.RESEND_AFTER) > System.currentTimeMillis() + 50000);
        wrapper.trackAction("held");
        lastEvent();
        // Before that time nothing more is posted. The count stays the same, and the new action
        // joins OPEN in the stored list, giving 2 events.
        assertEquals(posted, syriraRequests());
        assertEquals(2, new JSONArray(kept()).length());
    }

    /** Requests to Syrira's server only: the app's start sends others at the same time. */
    static long syriraRequests() {
        // Counts any request whose path starts with /syrira.
        return StubServer.requests.stream().filter(r -> r.contains(" /syrira")).count();
    }

    @Test
    public void securePreferencesRoundTripEncrypted() {
        Application app = RuntimeEnvironment.getApplication();
        new SecurePreferences(app).edit().putString("secret key", "secret value").putLong("n", 42).commit();
        SecurePreferences preferences = new SecurePreferences(app);
        assertEquals("secret value", preferences.getString("secret key", null));
        assertEquals(42, preferences.getLong("n", 0));
        SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(app);
        // The plain default preferences hold neither the key name nor the value as written.
        assertFalse(raw.contains("secret key"));
        assertFalse(raw.getAll().containsValue("secret value"));
    }

    /** The location is read once: a fix that is gone by a later read still goes with the event. */
    @Test
    public void eventKeepsTheLocationItRead() throws Exception {
        start();
        // The start's FIRST_RUN goes out on the sender, which reads the location too; it is sent before the fix is set.
        Syrira.sender.submit(() -> { }).get();
        // This getLocation returns the fix once and null after that. has("location") therefore
        // holds only if the event keeps the value it read when built and does not read again in
        // toJson.
        WParameters.instance = new WParameters(RuntimeEnvironment.getApplication()) {
            private Location fix = new Location("passive");

            @Override
            public Location getLocation() {
                Location last = fix;
                fix = null;
                return last;
            }
        };
        assertTrue(new Event.Builder(Event.Type.OPEN, 1L).build().toJson().has("location"));
    }

    @Test
    public void installReferrerIsStoredAndSent() throws Exception {
        // The referrer arrives before start, is stored, and goes out with the first event.
        new WReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        start();
        assertEquals("utm_source=ads", lastEvent().getString("referrer"));
    }
}
