/*
 * Holds one float and applies it in three roles: as a Consumer on a PlayerWrapper, as a listener
 * event, and as a remote controller task that sends it with a sequence number.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class FloatPlayerTask implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, Consumer {
    public final int kind;
    public final float value;

    public FloatPlayerTask(float value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void accept(Object playerObject) {
        // Only the Consumer role reads kind. Kind 2 uses applyFloatValue and every other kind uses
        // applyFloatSetting.
        switch (this.kind) {
            case 2:
                MediaSessionStub.applyFloatValue(this.value, (PlayerWrapper) playerObject);
                return;
            default:
                MediaSessionStub.applyFloatSetting(this.value, (PlayerWrapper) playerObject);
                return;
        }
    }

    @Override
    public void invoke(Object listenerObject) {
        MediaControllerImplBase.notifyFloatChanged(this.value, (Player.Listener) listenerObject);
    }

    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        MediaSessionImpl.PlayerListener.sendFloatValue(this.value, controllerCb, seq);
    }
}
