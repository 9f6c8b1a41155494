/*
 * Defers one of three calls until run, picked by a kind code that the chosen constructor sets.
 * Kind 0 updates notification state. Kind 1 runs a Runnable for one controller through
 * MediaSessionImpl.runForController. Kind 2 forwards items with a start position from
 * MediaSessionLegacyStub$1. The owner, info and extras slots hold different types per kind, so run
 * casts them back by kind.
 */
package androidx.media3.session;

public final class ControllerNotificationRunnable implements Runnable {
    public final Object owner;
    public final Object extras;
    public final boolean index;
    public final Object info;
    public final int kind;

    public ControllerNotificationRunnable(MediaNotificationManager mediaNotificationManager, MediaSession mediaSession, MediaNotification mediaNotification, boolean flag) {
        this.kind = 0;
        this.owner = mediaNotificationManager;
        this.info = mediaSession;
        this.extras = mediaNotification;
        this.index = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaNotificationManager.updateNotificationState((MediaNotificationManager) this.owner, (MediaSession) this.info, (MediaNotification) this.extras, this.index);
                return;
            case 1:
                Runnable runnable = (Runnable) this.extras;
                MediaSessionImpl.runForController((MediaSessionImpl) this.owner, this.index, (MediaSession.ControllerInfo) this.info, runnable);
                return;
            // Only the third constructor sets kind 2. This branch expects info to hold the items
            // and extras the ControllerInfo, which is the reverse of the slot use in kind 1.
            default:
                MediaSessionLegacyStub$1.handleItemsWithStartPosition((MediaSessionLegacyStub$1) this.owner, (MediaSession.MediaItemsWithStartPosition) this.info, this.index, (MediaSession.ControllerInfo) this.extras);
                return;
        }
    }

    public ControllerNotificationRunnable(MediaSessionImpl mediaSessionImpl, boolean flag, MediaSession.ControllerInfo controllerInfo, Runnable runnable) {
        this.kind = 1;
        this.owner = mediaSessionImpl;
        this.index = flag;
        this.info = controllerInfo;
        this.extras = runnable;
    }

    public ControllerNotificationRunnable(MediaSessionLegacyStub$1 legacyStubCallback, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo) {
        this.kind = 2;
        this.owner = legacyStubCallback;
        this.info = mediaItemsWithStartPosition;
        this.index = flag;
        this.extras = controllerInfo;
    }
}
