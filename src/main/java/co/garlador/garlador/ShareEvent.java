package co.garlador.garlador;

/**
 * The outcome of a share: the share's link and the target the user picked.
 */
class ShareEvent extends NetworkEvent {
    ShareEvent(String event, String sessionId, String url, String chosen) {
        super(event, sessionId);
        eventData = new EventData(sessionId, url);
        eventData.channel = chosen;
    }
}
