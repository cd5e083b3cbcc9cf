/*
 * Share outcome event named "share-possibly-completed"; ShareEvent derives its share id from the
 * link and records the chosen target.
 */
package co.garlador.garlador;

class SharePossiblyCompletedEvent extends ShareEvent {
    private SharePossiblyCompletedEvent(String sessionId, String url, String chosen) {
        super("share-possibly-completed", sessionId, url, chosen);
    }

    static SharePossiblyCompletedEvent create(String sessionId, String url, String chosen) {
        return new SharePossiblyCompletedEvent(sessionId, url, chosen);
    }
}
