/*
 * Defers one of three calls chosen by kind. Kind 0 applies a notification update, kind 1 hands a
 * list of items to MediaSessionLegacyStub$2, and any other value dispatches a session task through
 * MediaSessionStub. The owner, payload and notification slots are cast per kind, and index is
 * passed along in every branch.
 */
package androidx.media3.session;

import java.util.List;

public final class NotificationDispatchRunnable implements Runnable {
    public final Object owner;
    public final int index;
    public final int kind;
    public final Object notification;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaNotificationManager.applyNotificationUpdate((MediaNotificationManager) this.owner, this.index, (MediaSession) this.payload, (MediaNotification) this.notification);
                return;
            case 1:
                MediaSessionLegacyStub$2.handleItems((MediaSessionLegacyStub$2) this.owner, this.index, (List) this.payload, (MediaSession.ControllerInfo) this.notification);
                return;
            default:
                MediaSessionStub.dispatchSessionTask((MediaSessionStub.SessionTask) this.owner, (MediaSessionImpl) this.payload, (MediaSession.ControllerInfo) this.notification, this.index);
                return;
        }
    }

    public NotificationDispatchRunnable(Object owner, Object payload, int index, Object notification, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.payload = payload;
        this.notification = notification;
    }

    /**
     * Sets kind 2, so run treats owner as the SessionTask to dispatch and payload as the
     * MediaSessionImpl it runs on.
     */
    public NotificationDispatchRunnable(MediaSessionStub.SessionTask sessionTask, MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int index) {
        this.kind = 2;
        this.owner = sessionTask;
        this.payload = mediaSessionImpl;
        this.notification = controllerInfo;
        this.index = index;
    }
}
