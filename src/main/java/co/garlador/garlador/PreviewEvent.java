/*
 * A NetworkEvent of type "preview-shown" for one session; create is the only way to make one.
 */
package co.garlador.garlador;

/**
 * Sent when the app asks for a preview of a recording.
 */
class PreviewEvent extends NetworkEvent {
    private PreviewEvent(String sessionId) {
        super("preview-shown", sessionId);
    }

    static PreviewEvent create(String sessionId) {
        return new PreviewEvent(sessionId);
    }
}
