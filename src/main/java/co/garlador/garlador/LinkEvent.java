package co.garlador.garlador;

/**
 * Sent when a session ends.
 */
class LinkEvent extends NetworkEvent {
    private LinkEvent(String sessionId) {
        super("session-ended", sessionId);
    }

    static LinkEvent create(String sessionId) {
        return new LinkEvent(sessionId);
    }
}
