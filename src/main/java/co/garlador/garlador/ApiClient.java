/*
 * Sends shares, GIF files, event batches, share-update queries and debug data to a REST backend at
 * baseUrl, and reports each outcome to whichever listeners have been set. Each public operation
 * checks its input, builds the request and posts a Runnable to the Handler from
 * CaptureUtils.createHandler, so calls run one at a time in the order they were posted. Every
 * request passes through logging, Hawk signing and an Accept header interceptor. Server errors
 * (5xx) and I/O failures usually lead to FlushScheduler.scheduleFlush, while share rejections
 * below 500 go to SharesListener.onSharesFailed. A listener that has not been set is skipped, so
 * setters should be called before uploads start.
 */
package co.garlador.garlador;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ApiClient {
    /**
     * Vendor JSON media type, used both as the Accept header value and as the Content-Type of
     * every JSON request body.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/vnd.garlador.v2+json");

    private final Gson gson;
    private final OkHttpClient httpClient;
    private final String baseUrl;
    private final Handler handler;

    private ReferralCodeListener referralCodeListener;
    private SharesListener sharesListener;
    private ReferralListener referralListener;
    private NotificationsListener notificationsListener;
    private GifUploadListener gifUploadListener;
    private EventsListener eventsListener;
    /**
     * Read from the handler's Runnables to schedule a retry flush; null means failures are only
     * logged or reported to listeners.
     */
    private volatile FlushScheduler flushable;

    /**
     * Wall-clock time of the last accepted debug submission; starting at 0 lets the first
     * uploadDebugData call through.
     */
    private long lastDebugSubmitMillis;

    public ApiClient(String appId, String appKey, IdentityStore identityStore, String baseUrl, Gson gson) {
        this.gson = gson;

        // Every network call runs on this handler, so requests never overlap and finish in posting
        // order.
        handler = CaptureUtils.createHandler("APIClient");

        // Signs requests with the app id and key plus the identity store's credentials, and
        // registers image/gif as a skipped content type, the same type uploadGif sends.
        HawkInterceptor authenticator = new HawkInterceptor.Builder(appId, appKey)
                .setCredentials(identityStore.getCredentials())
                .addSkippedContentType("image/gif")
                .build();

        HeaderInterceptor headers = new HeaderInterceptor.HeaderInterceptorBuilder()
                .addHeader("Accept", JSON_MEDIA_TYPE.toString())
                .build();

        // OkHttp runs application interceptors in the order they are added: LoggingInterceptor,
        // then the Hawk authenticator, then the Accept header.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(authenticator)
                .addInterceptor(headers)
                .build();

        this.baseUrl = baseUrl;
    }

    /**
     * Dispatches the /events response: notifications only when the list is non-empty, and the
     * referral code and referral each only when present and a listener is set.
     */
    private void handleSyncResponse(EventsResponse res) {
        if (res.notifications != null && res.notifications.size() > 0 && notificationsListener != null) {
            notificationsListener.onNotificationsReceived(res.notifications);
        }

        if (res.referralCode != null && referralCodeListener != null) {
            referralCodeListener.saveReferralCode(res.referralCode);
        }

        if (res.referral != null && referralListener != null) {
            referralListener.onReferralReceived(res.referral);
        }
    }

    /**
     * Only the notifications part of a share-update response is handled here; updateShares passes
     * the shares on itself.
     */
    private void handleNotificationsResponse(SyncResponse res) {
        if (res.notifications != null && res.notifications.size() > 0 &&
                notificationsListener != null) {
            notificationsListener.onNotificationsReceived(res.notifications);
        }
    }

    /**
     * The referral code is the first 8 characters of the returned share id, for example
     * "abcd1234ef" gives "abcd1234"; an id shorter than 8 characters makes substring throw.
     */
    private void handleReferralResponse(ReferralResponse referralResponse) {
        if (referralResponse.getShareId() != null && referralCodeListener != null) {
            String refCode = referralResponse.getShareId().substring(0, 8);
            referralCodeListener.saveReferralCode(refCode);
            DebugLog.logDebugMessage("Got referral code through share upload: " +
                    referralResponse.getShareId());
        }
    }

    /**
     * Hands the file and share back to the GIF listener so it can queue them again, then asks for
     * a flush.
     */
    private void retryGifUpload(final File file, final Share share) {
        if (gifUploadListener != null) {
            gifUploadListener.onGifUploadFailed(file, share);
        }

        if (flushable != null) {
            flushable.scheduleFlush();
        }
    }

    private void notifySharesUpdated(List<Share> shares) {
        if (sharesListener != null) {
            sharesListener.onSharesUpdated(shares);
        }
    }

    private void notifyShareFailed(Share share) {
        if (sharesListener != null) {
            // Wraps the single share in a fixed-size list to match the listener's list signature.
            sharesListener.onSharesFailed(Arrays.asList(share));
        }
    }

    /**
     * Gives the whole batch back to the events listener and schedules a flush so the batch can be
     * resent.
     */
    private void notifyEventsFailed(List<NetworkEvent> events) {
        if (eventsListener != null) {
            eventsListener.onEventsFailed(events);
        }

        if (flushable != null) {
            flushable.scheduleFlush();
        }
    }

    /**
     * Shares without a referral code are dropped with only a debug log, and neither a failure
     * callback nor a flush follows.
     */
    void uploadGif(final Context context, final File gifFile, final Share share) {
        if (gifFile == null || share == null) {
            DebugLog.logWarning("Error: Attempted GIF upload, but file or share object" +
                    " was null");
            return;
        }
        if (share.getReferralCode() == null) {
            DebugLog.logDebugMessage("Ignoring gif upload since share doesn't have referral code");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                File tmpFile = null;
                try {
                    // Upload a temporary copy of the gif, deleted again below
                    tmpFile = CaptureUtils.copyFile(context, gifFile);
                    // A failed copy aborts without any retry; the finally block skips deletion
                    // because tmpFile is null.
                    if (tmpFile == null) {
                        DebugLog.logDebugMessage("Failed to copy GIF for upload, aborting");
                        return;
                    }

                    // The share id goes into the query string exactly as returned by getShareId.
                    String path = "/gifs?shareId=" + share.getShareId();
                    Request req = new Request.Builder()
                            .url(baseUrl + path)
                            .post(RequestBody.create(MediaType.parse("image/gif"), tmpFile))
                            .build();
                    Response response = httpClient.newCall(req).execute();
                    // Only 5xx responses count as retryable; 3xx and 4xx responses are closed and
                    // dropped without a callback.
                    if (!response.isSuccessful() && response.code() >= 500) {
                        DebugLog.logDebugFormatted("Failed to upload GIF, got %d", response.code());
                        retryGifUpload(tmpFile, share);
                    }

                    response.close();
                } catch (IOException e) {
                    DebugLog.logWarning("Failed to upload GIF: %s", e.getMessage());
                    retryGifUpload(tmpFile, share);
                } finally {
                    // Runs on every path, including after a failed upload, so the temporary copy
                    // never outlives this Runnable.
                    if (tmpFile != null && !tmpFile.delete()) {
                        DebugLog.logDebugMessage("Failed to delete upload file: " + tmpFile.getName());
                    }
                }
            }
        });
    }

    /**
     * The JSON body {"data": share} is built on the caller's thread, so it reflects the share as
     * it was at call time. On success the response is read as a ReferralResponse and the share is
     * reported as updated. A status below 500 reports it as failed, while 5xx and I/O errors only
     * schedule a flush.
     */
    void uploadShare(final Share share) {
        if (share == null) {
            DebugLog.logWarning("Error: Attempted to upload share, but was null");
            return;
        }

        Map<String, Share> data = new HashMap<>();
        data.put("data", share);
        // The anonymous TypeToken subclass keeps the generic Map<String, Share> type for Gson.
        String json = gson.toJson(data, new TypeToken<Map<String, Share>>() {
        }.getType());
        final Request req = new Request.Builder()
                .url(baseUrl + "/shares")
                .post(RequestBody.create(JSON_MEDIA_TYPE, json))
                .build();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response res = httpClient.newCall(req).execute();
                    if (res.isSuccessful()) {
                        // The referral code is saved before the shares listener hears of the
                        // update.
                        handleReferralResponse(gson.fromJson(res.body().charStream(),
                                ReferralResponse.class));
                        notifySharesUpdated(Arrays.asList(share));
                    } else {
                        DebugLog.logDebugFormatted("Failed to upload share, got %d", res.code());
                        // For example, 422 calls onSharesFailed, while 503 only schedules a flush
                        // and leaves the share unreported.
                        if (res.code() < 500) {
                            notifyShareFailed(share);
                        } else if (flushable != null) {
                            flushable.scheduleFlush();
                        }
                    }

                    res.close();
                } catch (IOException e) {
                    DebugLog.logWarning("Failed to submit share: %s", e.getMessage());
                    // An I/O error reports nothing to the shares listener; only a flush is
                    // scheduled.
                    if (flushable != null) {
                        flushable.scheduleFlush();
                    }
                }
            }
        });
    }

    void setReferralCodeListener(ReferralCodeListener referralCodeListener) {
        this.referralCodeListener = referralCodeListener;
    }

    public void setSharesListener(SharesListener sharesListener) {
        this.sharesListener = sharesListener;
    }

    void setReferralListener(ReferralListener referralListener) {
        this.referralListener = referralListener;
    }

    void setNotificationsListener(NotificationsListener notificationsListener) {
        this.notificationsListener = notificationsListener;
    }

    public void setGifUploadListener(GifUploadListener gifUploadListener) {
        this.gifUploadListener = gifUploadListener;
    }

    void setEventsListener(EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    void setFlushable(FlushScheduler flushable) {
        this.flushable = flushable;
    }

    /**
     * Lets other code queue work behind any pending network calls on the same handler.
     */
    void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Sends the batch as {"data": events}. A status of 500 or more returns the batch through
     * notifyEventsFailed, and a status below 300 is parsed as EventsResponse. Statuses from 300 to
     * 499 are closed with no callback, so for example a 404 drops the batch.
     */
    void uploadEvents(final List<NetworkEvent> events) {
        Map<String, List<NetworkEvent>> eventList = new HashMap<>();
        eventList.put("data", events);
        String json = gson.toJson(eventList, new TypeToken<Map<String, List<NetworkEvent>>>() {
        }.getType());

        final Request eventReq = new Request.Builder()
                .url(baseUrl + "/events")
                .post(RequestBody.create(JSON_MEDIA_TYPE, json))
                .build();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response res = httpClient.newCall(eventReq).execute();
                    if (res.code() >= 500) {
                        notifyEventsFailed(events);
                    } else if (res.code() < 300) {
                        handleSyncResponse(gson.fromJson(res.body().charStream(), EventsResponse.class));
                    }

                    res.close();
                } catch (IOException e) {
                    notifyEventsFailed(events);
                    DebugLog.logWarning("Failed to send events: %s", e.getMessage());
                }
            }
        });
    }

    /**
     * Marks every given share as not pending, then queries only those whose referral code has a
     * user id, using the referral code's toString as the id. The callback gets the server's shares
     * on success and an empty list on an I/O error. It is not called for a non-successful HTTP
     * status.
     */
    void updateShares(final List<Share> shares, final Garlador.ShareCallback callback) {
        if (shares == null || shares.size() == 0) {
            DebugLog.logDebugMessage("No shares given for update, ignoring");
            return;
        }

        List<String> ids = new ArrayList<String>();
        for (Share share : shares) {
            if (share.getReferralCode() != null && share.getReferralCode().getUserId() != null) {
                ids.add(share.getReferralCode().toString());
            }
            // setPending(false) is applied to every share, including those left out of the query.
            share.setPending(false);
        }

        // If no share has a user id, the method returns before posting anything, so the callback
        // is never invoked.
        if (ids.size() == 0) {
            DebugLog.logDebugMessage("No shares with userId known, skipping update");
            return;
        }

        // The ids are passed to CaptureUtils.join with a comma separator to build the query
        // string.
        final String query = "?ids=" + CaptureUtils.join(ids, ",");

        handler.post(new Runnable() {
            @Override
            public void run() {
                Request req = new Request.Builder()
                        .url(baseUrl + "/shares" + query)
                        .get()
                        .build();

                try {
                    Response response = httpClient.newCall(req).execute();
                    if (response == null) {
                        callback.shares(Collections.<Share>emptyList());

                        if (flushable != null) {
                            flushable.scheduleFlush();
                        }
                        return;
                    }

                    if (response.isSuccessful()) {
                        // The same parsed list feeds both the shares listener and the callback.
                        SyncResponse data = gson.fromJson(response.body().charStream(), SyncResponse.class);
                        handleNotificationsResponse(data);
                        notifySharesUpdated(data.shares);
                        callback.shares(data.shares);
                    }

                    response.close();
                } catch (IOException e) {
                    DebugLog.logWarning("Failed to update shares: %s", e.getMessage());
                    callback.shares(Collections.<Share>emptyList());

                    if (flushable != null) {
                        flushable.scheduleFlush();
                    }
                }
            }
        });
    }

    /**
     * Submissions are limited to one per 30 seconds of wall-clock time. The timestamp is updated
     * before sending, so a failed submission also blocks the next 30 seconds. For example, with
     * the last accepted call at T, a call at T+10s is refused (10000 < 30000) and one at T+30s is
     * sent.
     */
    void uploadDebugData(Map<String, Object> data) {
        if (data == null) {
            DebugLog.logDebugMessage("Ignoring null debug data");
            return;
        }

        long current = System.currentTimeMillis();
        // Limit the debug data submission to 30 sec intervals
        if (current - lastDebugSubmitMillis < 30000) {
            DebugLog.logDebugMessage("Not submitting debug data since it was recently submitted");
            return;
        } else {
            lastDebugSubmitMillis = current;
        }

        final String json = gson.toJson(data);
        final Request req = new Request.Builder()
                .url(baseUrl + "/issues")
                .post(RequestBody.create(JSON_MEDIA_TYPE, json))
                .build();

        handler.post(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = httpClient.newCall(req).execute();
                    if (response.isSuccessful()) {
                        DebugLog.logWarning("Debug data submitted successfully");
                    } else {
                        // Failures are not retried or flushed; the JSON is logged so it can be
                        // submitted by hand.
                        DebugLog.logWarning("Failed to submit debug data to Garlador, " +
                                "you can submit the following blob manually: %s", json);
                    }
                } catch (IOException e) {
                    DebugLog.logWarning("Failed to submit debug data to Garlador, " +
                            "you can submit the following blob manually: %s", json);
                } finally {
                    // Closes the response on every path, including when execute threw before
                    // assigning it.
                    CaptureUtils.closeQuietly(response);
                }
            }
        });
    }

    /**
     * The listener callbacks below are invoked from Runnables posted to ApiClient's handler.
     */
    public interface ReferralCodeListener {
        void saveReferralCode(String referralCode);
    }

    public interface ReferralListener {
        void onReferralReceived(String referral);
    }

    public interface NotificationsListener {
        void onNotificationsReceived(List<Event> notifications);
    }

    public interface SharesListener {
        void onSharesUpdated(List<Share> shares);

        void onSharesFailed(List<Share> shares);
    }

    public interface GifUploadListener {
        void onGifUploadFailed(File gifFile, Share share);
    }

    public interface EventsListener {
        void onEventsFailed(List<NetworkEvent> events);
    }

    /**
     * Gson target for GET /shares: the "data" array holds the updated shares and "notifications"
     * holds any pending notifications.
     */
    private static class SyncResponse {
        @SerializedName("notifications")
        private List<Event> notifications;

        @SerializedName("data")
        private List<Share> shares;
    }
}
