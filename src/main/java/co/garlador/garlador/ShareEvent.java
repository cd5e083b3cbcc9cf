/*
 * Base of the share outcome events; each subclass supplies only the event name.
 */
package co.garlador.garlador;

import android.net.Uri;

/**
 * The outcome of a share: the share's link, its share id (from the link's referral code) and the
 * target the user picked.
 */
class ShareEvent extends NetworkEvent {
    ShareEvent(String event, String sessionId, String url, String chosen) {
        super(event, sessionId);
        eventData = new EventData(sessionId, url);
        eventData.channel = chosen;
        // The link must carry the referral parameter; the share id is the part after its first
        // dash.
        eventData.sharingId = ReferralCode.parse(Uri.parse(url).getQueryParameter(CaptureUtils.REFERRAL_PARAMETER)).getShareId();
    }
}
