/*
 * Builds the "session-started" NetworkEvent, whose data holds the session id and the opening link
 * as text, or null when no link opened the app.
 */
package co.garlador.garlador;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Makes the event of a session's start, with the device's details and the link that opened the
 * app, if one did.
 */
final class DeepLinkFactory {
    private DeepLinkFactory() {
    }

    static NetworkEvent create(String sessionId, @Nullable Uri link) {
        NetworkEvent event = new NetworkEvent("session-started", sessionId);
        // EventData is an inner class of NetworkEvent, so it is created through the event itself
        // with event.new.
        event.eventData = event.new EventData(sessionId, link == null ? null : link.toString());
        return event;
    }
}
