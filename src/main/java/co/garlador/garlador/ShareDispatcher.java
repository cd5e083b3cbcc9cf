package co.garlador.garlador;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Records the outcome of each share as an event and passes it to the optional listener.
 */
class ShareDispatcher {

    private final EventManager eventQueue;
    private final EventDispatcher eventDispatcher;
    private final SharingManager sharingManager;
    private volatile Garlador.ShareListener shareListener;
    private volatile Handler handler;

    private static volatile ShareDispatcher instance;

    ShareDispatcher(@NonNull EventManager eventQueue,
                    @NonNull EventDispatcher eventDispatcher,
                    @NonNull SharingManager sharingManager) {
        this.eventQueue = eventQueue;
        this.eventDispatcher = eventDispatcher;
        this.sharingManager = sharingManager;
    }

    @Nullable
    static ShareDispatcher getInstance() {
        return instance;
    }

    static void setInstance(ShareDispatcher shareDispatcher) {
        instance = shareDispatcher;
    }

    @NonNull
    private ShareEvent createShareAction(boolean completed, String url, final String sessionId) {
        // Reading the chosen target and clearing it right away means each selection counts for one
        // share only, so a later share can't reuse a stale one.
        String chosen = sharingManager.getChosenComponent();
        sharingManager.setChosenComponent(null);
        final ShareEvent action;

        if (completed) {
            action = ShareCompletedEvent.create(sessionId, url, chosen);
        } else {
            // Before API 22 the chooser has no selection callback, so an empty choice can't be told
            // apart from a dismissal and counts only as a possible completion.
            final boolean callbackAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
            final boolean nothingChosen = (chosen == null || chosen.isEmpty());

            // With the chooser callback available, no selection means the share was dismissed
            if (callbackAvailable && nothingChosen) {
                action = ShareDismissedEvent.create(sessionId, url, chosen);
            } else {
                action = SharePossiblyCompletedEvent.create(sessionId, url, chosen);
            }
        }
        return action;
    }

    void setShareListener(@Nullable Garlador.ShareListener listener) {
        shareListener = listener;
        // The handler is bound to the calling thread's Looper, so listener callbacks run on the
        // thread that set the listener, and that thread needs a Looper.
        handler = listener == null ? null : new Handler();
    }

    void shareAndNotify(boolean completed, String url) {
        final ShareEvent action = createShareAction(completed, url, eventDispatcher.getSessionId());
        eventQueue.addEventAsync(action);

        // Read once, so the runnable calls the listener set at share time even if it is cleared
        // before the runnable runs.
        final Garlador.ShareListener listener = shareListener;
        final Handler listenerHandler = handler;
        if (listener != null && listenerHandler != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (action instanceof ShareDismissedEvent) {
                        listener.didDismissShare();
                    } else if (action instanceof ShareCompletedEvent) {
                        listener.didCompleteShare();
                    } else {
                        listener.didPossiblyCompleteShare();
                    }
                }
            });
        }
    }
}
