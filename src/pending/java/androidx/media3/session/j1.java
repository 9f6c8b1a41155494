/*
 * Wraps a Player.Commands value so it can be sent either as a remote controller task, through
 * MediaSessionImpl.q with the callback and int, or as a controller task, through
 * MediaControllerStub.h with the controller; neither path uses a selector.
 */
package androidx.media3.session;

import androidx.media3.common.Player;

public final class j1 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    public final Player.Commands a;

    public j1(Player.Commands commands) {
        this.a = commands;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.q(this.a, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.h(this.a, mediaControllerImplBase);
    }
}
