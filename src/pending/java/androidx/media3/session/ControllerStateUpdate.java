/*
 * Wraps one boolean for a MediaControllerImplBase so the same object can act as a listener event
 * or as a remote session task. As an event, kind 1 reports the flag through notifyFlagChanged and
 * other kinds through notifyFlagUpdated. As a task, kind 0 calls sendFlag, kind 2 sendFlagUpdate,
 * and others sendFlagCommand. The two switches read kind separately, so kind 1 reaches both
 * notifyFlagChanged and sendFlagCommand.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class ControllerStateUpdate implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {
    public final MediaControllerImplBase base;
    public final boolean enabled;
    public final int kind;

    public ControllerStateUpdate(MediaControllerImplBase mediaControllerImplBase, boolean enabled, int kind) {
        this.kind = kind;
        this.base = mediaControllerImplBase;
        this.enabled = enabled;
    }

    @Override
    public void invoke(Object listenerObject) {
        MediaControllerImplBase mediaControllerImplBase = this.base;
        boolean enabled = this.enabled;
        Player.Listener listener = (Player.Listener) listenerObject;
        switch (this.kind) {
            case 1:
                MediaControllerImplBase.notifyFlagChanged(mediaControllerImplBase, enabled, listener);
                return;
            // Kinds 0 and 2 both land here, because this switch singles out only kind 1.
            default:
                MediaControllerImplBase.notifyFlagUpdated(mediaControllerImplBase, enabled, listener);
                return;
        }
    }

    @Override
    public void run(IMediaSession iMediaSession, int seq) {
        MediaControllerImplBase mediaControllerImplBase = this.base;
        boolean enabled = this.enabled;
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.sendFlag(mediaControllerImplBase, enabled, iMediaSession, seq);
                return;
            case 2:
                MediaControllerImplBase.sendFlagUpdate(mediaControllerImplBase, enabled, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.sendFlagCommand(mediaControllerImplBase, enabled, iMediaSession, seq);
                return;
        }
    }
}
