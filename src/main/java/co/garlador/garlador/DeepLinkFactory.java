package co.garlador.garlador;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Makes the event of a session's start (no link) or of an opened link, with the device's details.
 */
final class DeepLinkFactory {
    private DeepLinkFactory() {
    }

    static NetworkEvent create(String sessionId, @Nullable Uri link) {
        NetworkEvent event = new NetworkEvent(link == null ? "session-started" : "link-clicked", sessionId);
        event.eventData = event.new EventData(sessionId, link == null ? null : link.toString());
        return event;
    }
}
