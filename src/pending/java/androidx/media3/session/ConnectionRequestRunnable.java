/*
 * Defers one of three calls until run. It holds the arguments in untyped fields, and a kind code
 * picks the target. Kind 0 updates a notification through MediaNotificationManager, kind 1 hands
 * items with a start position to MediaSessionImpl$1, and any other kind passes a connection
 * request to MediaSessionService.MediaSessionServiceStub. Each field is cast back to the type its
 * kind needs, so the stored objects must match the kind or run throws ClassCastException.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionManager;

import collect.ImmutableLists;

public final class ConnectionRequestRunnable implements Runnable {
    public final Object commands;
    public final boolean flag;
    public final Object info;
    public final int kind;
    public final Object owner;
    public final Object session;

    /**
     * Any kind can be chosen here. The casts in run decide which object type each slot must hold
     * for that kind.
     */
    public ConnectionRequestRunnable(Object owner, Object session, Object info, Object commands, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
        this.info = info;
        this.commands = commands;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MultiCallbackTask multiCallbackTask = (MultiCallbackTask) this.commands;
                MediaNotificationManager.updateNotificationWithCallback((MediaNotificationManager) this.owner, (MediaSession) this.session, (ImmutableLists) this.info, multiCallbackTask, this.flag);
                return;
            case 1:
                MediaSessionImpl$1.handleItemsWithStartPosition((MediaSessionImpl$1) this.owner, (MediaSession.MediaItemsWithStartPosition) this.session, this.flag, (MediaSession.ControllerInfo) this.info, (Player.Commands) this.commands);
                return;
            // Kind 2 and any unexpected value reach this branch, and it treats commands as a
            // ConnectionRequest.
            default:
                ConnectionRequest connectionRequest = (ConnectionRequest) this.commands;
                MediaSessionService.MediaSessionServiceStub.handleConnection((MediaSessionService.MediaSessionServiceStub) this.owner, (IMediaController) this.session, (MediaSessionManager.RemoteUserInfo) this.info, connectionRequest, this.flag);
                return;
        }
    }

    /**
     * Fixes kind at 1, so run sends these typed arguments to
     * MediaSessionImpl$1.handleItemsWithStartPosition.
     */
    public ConnectionRequestRunnable(MediaSessionImpl$1 sessionImplCallback, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo, Player.Commands commands) {
        this.kind = 1;
        this.owner = sessionImplCallback;
        this.session = mediaItemsWithStartPosition;
        this.flag = flag;
        this.info = controllerInfo;
        this.commands = commands;
    }
}
