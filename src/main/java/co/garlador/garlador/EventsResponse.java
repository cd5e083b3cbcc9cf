/*
 * Gson fills these fields from the JSON keys named by SerializedName, and leaves a field null when
 * its key is missing. Notifications become Event objects through Event's private constructor.
 */
package co.garlador.garlador;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the reply to POST /events.
 */
class EventsResponse {
    @SerializedName("notifications")
    List<Event> notifications;

    @SerializedName("referralCode")
    String referralCode;

    /**
     * The sharing URL path for new share links.
     */
    @SerializedName("referral")
    String referral;
}
