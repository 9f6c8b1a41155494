/*
 * Carries a PlaybackException and a selector so that one object can serve as a ListenerSet event
 * for Player.Listener callbacks or as a remote-controller task. As an event, invoke picks one of
 * four static helpers spread across the base and legacy controller implementations. As a remote
 * task, run ignores the selector and always forwards to the session's player-listener helper.
 */
package androidx.media3.session;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class h0_2 implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    // Selects which listener call is dispatched.
    public final int a;
    public final PlaybackException b;

    /**
     * Here the selector comes first, ahead of the exception.
     */
    public h0_2(int i, PlaybackException playbackException) {
        this.a = i;
        this.b = playbackException;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.a) {
            case 0:
                MediaControllerImplBase.Q(this.b, (Player.Listener) obj);
                return;
            case 1:
                MediaControllerImplBase.L(this.b, (Player.Listener) obj);
                return;
            case 2:
                MediaControllerImplLegacy.h(this.b, (Player.Listener) obj);
                return;
            default:
                MediaControllerImplLegacy.b(this.b, (Player.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.PlayerListener.d(this.b, controllerCb, i);
    }
}
