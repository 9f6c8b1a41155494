/*
 * Holds one int value and applies it to a player, a notification id, a listener or a remote
 * controller. Kind chooses among variants only where a role has several. The notification-id and
 * listener roles ignore kind, while the Consumer role has four branches and the remote role has
 * two.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerWrapperTask implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask, Consumer, DefaultMediaNotificationProvider.NotificationIdProvider {
    public final int kind;
    public final int value;

    public PlayerWrapperTask(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void accept(Object playerObject) {
        // Kinds 3, 4 and 5 use applyIntValue, applyIntSetting and applyIntCommand. All other
        // kinds, including 1, use applyIntUpdate.
        switch (this.kind) {
            case 3:
                MediaSessionStub.applyIntValue(this.value, (PlayerWrapper) playerObject);
                return;
            case 4:
                MediaSessionStub.applyIntSetting(this.value, (PlayerWrapper) playerObject);
                return;
            case 5:
                MediaSessionStub.applyIntCommand(this.value, (PlayerWrapper) playerObject);
                return;
            default:
                MediaSessionStub.applyIntUpdate(this.value, (PlayerWrapper) playerObject);
                return;
        }
    }

    @Override
    public int getNotificationId(MediaSession mediaSession) {
        int value = this.value;
        return DefaultMediaNotificationProvider.Builder.constantNotificationId(value, mediaSession);
    }

    @Override
    public void invoke(Object listenerObject) {
        int value = this.value;
        MediaControllerImplBase.notifyIntChanged(value, (Player.Listener) listenerObject);
    }

    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        // This switch singles out only kind 1, so kinds 3, 4 and 5 send through sendIntUpdate.
        switch (this.kind) {
            case 1:
                MediaSessionImpl.PlayerListener.sendIntValue(this.value, controllerCb, seq);
                return;
            default:
                MediaSessionImpl.PlayerListener.sendIntUpdate(this.value, controllerCb, seq);
                return;
        }
    }
}
