/*
 * Share outcome event named "share-dismissed"; ShareEvent fills in the link, share id and chosen
 * target.
 */
package co.garlador.garlador;

class ShareDismissedEvent extends ShareEvent {
    private ShareDismissedEvent(String sessionId, String url, String chosen) {
        super("share-dismissed", sessionId, url, chosen);
    }

    static ShareDismissedEvent create(String sessionId, String url, String chosen) {
        return new ShareDismissedEvent(sessionId, url, chosen);
    }
}
