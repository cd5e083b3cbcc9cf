/*
 * Network event named "share-dialog" that adds the share id to the event data inherited from
 * NetworkEvent.
 */
package co.garlador.garlador;

/**
 * Sent when the share chooser is shown.
 */
class ShareDialogEvent extends NetworkEvent {
    private ShareDialogEvent(String sessionId, String shareId) {
        super("share-dialog", sessionId);
        eventData.sharingId = shareId;
    }

    static ShareDialogEvent create(String sessionId, String shareId) {
        return new ShareDialogEvent(sessionId, shareId);
    }
}
