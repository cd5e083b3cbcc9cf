/*
 * Share outcome event named "share-completed"; ShareEvent fills in the link, share id and chosen
 * target.
 */
package co.garlador.garlador;

class ShareCompletedEvent extends ShareEvent {
    private ShareCompletedEvent(String sessionId, String url, String chosen) {
        super("share-completed", sessionId, url, chosen);
    }

    static ShareCompletedEvent create(String sessionId, String url, String chosen) {
        return new ShareCompletedEvent(sessionId, url, chosen);
    }
}
