/*
 * Network event named "session-ended" for a session id, built only through the static create
 * factory.
 */
package co.garlador.garlador;

/**
 * Sent when a session ends.
 */
class SessionEndedEvent extends NetworkEvent {
    private SessionEndedEvent(String sessionId) {
        super("session-ended", sessionId);
    }

    static SessionEndedEvent create(String sessionId) {
        return new SessionEndedEvent(sessionId);
    }
}
