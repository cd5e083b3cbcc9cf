/*
 * Records app events and posts them to a server on one background thread. init must run first: it
 * sets up the shared device facts, the session store and the HTTP or HTTPS sender, which is chosen
 * from a string resource. The lifecycle and action calls build an event on the caller's thread and
 * queue it. The sender thread appends the event to the stored batch, posts the whole batch unless
 * a wait is in force, and saves back the events that the server did not settle. Only that thread
 * reads and writes the batch, so events join it in the order they were tracked.
 */
package com.syrira.sdk.agent;

import android.content.Context;

import com.syrira.sdk.json.JSONManager;
import com.syrira.sdk.json.JSONResponse;
import com.syrira.sdk.log.LogLevel;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Event;
import com.syrira.sdk.model.Response;
import com.syrira.sdk.model.Success;
import com.syrira.sdk.networking.impl.HttpSDKManager;
import com.syrira.sdk.networking.impl.HttpsSDKManager;
import com.syrira.sdk.networking.interfaces.SDKManager;
import com.syrira.sdk.session.SecurePreferences;
import com.syrira.sdk.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The agent: builds the session and in-app events and posts them, in one batch with those not yet
 * taken by the server, on its own thread. The batch is kept in the session until the server has
 * answered each event.
 */
public class Syrira {

    static final String EVENTS = "events";
    /**
     * One worker thread, so sends run one at a time in the order the events were queued.
     */
    static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static Syrira instance;

    private final JSONManager jsonManager = new JSONManager();
    private SDKManager sdkManager;
    private String campaign;
    private long resumedAt;

    /**
     * The endpoint is the string resource "syrira_endpoint" that ships with the app; its scheme picks
     * the manager.
     */
    public static void init(Context context, LogLevel logLevel) {
        new Logger().setLogLevel(logLevel);
        WParameters.instance = new WParameters(context);
        WManager.instance = new WManager(new SessionManager(new SecurePreferences(context)));
        // getIdentifier returns 0 when the resource is missing, and getString(0) then throws, so
        // the app must define syrira_endpoint.
        String endPoint = context.getString(context.getResources().getIdentifier("syrira_endpoint", "string", context.getPackageName()));
        instance = new Syrira();
        // Only an exact "https:" prefix picks the HTTPS manager; any other endpoint, including one
        // that starts with "HTTPS:", gets the HTTP one.
        instance.sdkManager = endPoint.startsWith("https:") ? new HttpsSDKManager() : new HttpSDKManager();
        instance.sdkManager.setSpec(endPoint);
    }

    public static Syrira getInstance() {
        return instance;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void onResume() {
        SessionManager session = WManager.getInstance().getSessionManager();
        resumedAt = System.currentTimeMillis();
        // The flag defaults to true, so the first resume after install logs FIRST_RUN with the
        // package's install time, and every later resume logs OPEN.
        if (session.getBooleanPreference(SessionManager.IS_FIRST_LAUNCHED, true)) {
            session.saveBooleanPreference(SessionManager.IS_FIRST_LAUNCHED, false);
            track(new Event.Builder(Event.Type.FIRST_RUN, resumedAt).withFirstRunTime(resumedAt)
                    .withDownloadTime(WParameters.getInstance().packageInfo.firstInstallTime).build());
        } else {
            track(new Event.Builder(Event.Type.OPEN, resumedAt).build());
        }
    }

    public void onPause() {
        long now = System.currentTimeMillis();
        // Time spent is the gap since the last onResume: resumed at 10000 and paused at 25000
        // gives 15000. With no onResume before, resumedAt is 0 and the time is the whole clock
        // value.
        track(new Event.Builder(Event.Type.TIME_SPENT, now).withTime(now - resumedAt).build());
    }

    public void trackAction(String actionName) {
        track(new Event.Builder(Event.Type.INAPP_ACTION, System.currentTimeMillis()).withAction(actionName).build());
    }

    public void trackPurchase(double amount, String currencyCode, String contentId, String productType, String transactionId, String purchaseData) {
        // contentId goes in as the action and transactionId as the order id.
        track(new Event.Builder(Event.Type.PURCHASE, System.currentTimeMillis()).withRevenue(amount).withCurrencyCode(currencyCode)
                .withAction(contentId).withPurchaseType(productType).withGoogleOrderId(transactionId).withPurchaseData(purchaseData).build());
    }

    private void track(Event event) {
        // The event becomes JSON on the caller's thread, so its fields are fixed before it is
        // queued.
        final JSONObject json = event.toJson();
        sender.execute(() -> send(json));
    }

    /**
     * Runs on the sender thread only. Events the server took or refused for good leave the batch;
     * "user not found" keeps them and holds the batch back for the resendAfter the server gives.
     */
    private void send(JSONObject event) {
        SessionManager session = WManager.getInstance().getSessionManager();
        try {
            // The stored batch, or an empty array the first time, with the new event appended at
            // its end.
            JSONArray events = new JSONArray(session.getStringPreference(EVENTS, "[]")).put(event);
            // With no RESEND_AFTER saved, the session answers the current time, not later than the clock read after it.
            boolean held = session.getLongPreference(SessionManager.RESEND_AFTER) > System.currentTimeMillis();
            // While held, nothing is posted: response stays null, no event counts as done and the
            // new event joins the stored batch for a later send.
            Response response = held ? null : sdkManager.post(jsonManager.appendData(events));
            Set<String> done = new HashSet<>();
            // A non-200 reply or a null response leaves every event in the batch.
            if (response != null && response.getCode() == 200) {
                JSONResponse reply = JSONManager.parseJSONString(response.getBody());
                for (Success success : reply.getSuccesses())
                    if (success != null)
                        done.add(success.getClientId());
                for (com.syrira.sdk.model.Error error : reply.getErrors()) {
                    // The wait starts now: a resendAfter of 60000 read at clock 1000000 stores
                    // 1060000, and that error's event stays in the batch.
                    if (error != null && error.getCode() == JSONManager.USER_NOT_FOUND_ERROR_CODE)
                        session.saveLongPreference(SessionManager.RESEND_AFTER, System.currentTimeMillis() + error.getResendAfter());
                    else if (error != null)
                        done.add(error.getClientId());
                }
            }
            // Events are matched by their "id" field against the client ids that the server
            // reported as settled.
            JSONArray kept = new JSONArray();
            for (int i = 0; i < events.length(); i++)
                if (!done.contains(events.getJSONObject(i).optString("id")))
                    kept.put(events.getJSONObject(i));
            session.saveStringPreference(EVENTS, kept.toString());
        } catch (JSONException e) {
            // A JSON failure skips the save, so the stored batch stays as it was and the new
            // event, never saved, is dropped.
            Logger.error("Events: " + e.getMessage());
        }
    }
}
