/*
 * Holds only a kind code and serves seven interfaces from one class. The Consumer role issues one
 * PlayerWrapper command per kind, getNotificationId picks between two id providers, and the
 * controller task role either reports a first rendered frame or notifies the controller. The
 * listener event, start-position task and remote controller task roles ignore kind, so every
 * instance behaves the same through them.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

import java.util.List;

public final class PlayerCommandTask implements ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionStub.MediaItemsWithStartPositionPlayerTask, Consumer, MediaSessionStub.MediaItemPlayerTask, DefaultMediaNotificationProvider.NotificationIdProvider {
    public final int kind;

    public PlayerCommandTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object playerObject) {
        PlayerWrapper playerWrapper = (PlayerWrapper) playerObject;
        // Any kind without a case here, such as 1, 13 or 20, reaches the default and calls
        // clearMediaItems.
        switch (this.kind) {
            case 5:
                playerWrapper.pause();
                return;
            case 6:
                playerWrapper.seekToNextMediaItem();
                return;
            case 7:
                MediaSessionStub.applyPlayerCommand(playerWrapper);
                return;
            case 8:
                playerWrapper.seekBack();
                return;
            case 9:
                playerWrapper.seekToPrevious();
                return;
            case 10:
                playerWrapper.seekToPreviousMediaItem();
                return;
            case 11:
                playerWrapper.seekForward();
                return;
            case 12:
                playerWrapper.seekToNext();
                return;
            case 14:
                MediaSessionStub.applyPlayerAction(playerWrapper);
                return;
            case 16:
                playerWrapper.stop();
                return;
            case 17:
                playerWrapper.prepare();
                return;
            case 18:
                MediaSessionStub.applyPlayerChange(playerWrapper);
                return;
            default:
                playerWrapper.clearMediaItems();
                return;
        }
    }

    @Override
    public int getNotificationId(MediaSession mediaSession) {
        // Kind 20 uses notificationIdFor and every other kind uses the builder's default id.
        switch (this.kind) {
            case 20:
                return DefaultMediaNotificationProvider.notificationIdFor(mediaSession);
            default:
                return DefaultMediaNotificationProvider.Builder.defaultNotificationId(mediaSession);
        }
    }

    @Override
    public void invoke(Object listenerObject) {
        MediaControllerImplBase.notifyEvent((Player.Listener) listenerObject);
    }

    /**
     * Ignores kind, so every instance used in this role does the same thing.
     */
    @Override
    public void run(PlayerWrapper playerWrapper, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition) {
        MediaUtils.setMediaItemsWithStartIndexAndPosition(playerWrapper, mediaItemsWithStartPosition);
    }

    @Override
    public void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo, List list) {
        // Kind 13 applies the list through applyMediaItemList and any other kind through
        // applyMediaItemListUpdate.
        switch (this.kind) {
            case 13:
                MediaSessionStub.applyMediaItemList(playerWrapper, controllerInfo, list);
                return;
            default:
                MediaSessionStub.applyMediaItemListUpdate(playerWrapper, controllerInfo, list);
                return;
        }
    }

    @Override
    public void run(MediaControllerImplBase mediaControllerImplBase) {
        // Kind 1 calls the controller's own onRenderedFirstFrame. Other kinds go through
        // MediaControllerStub.notifyController.
        switch (this.kind) {
            case 1:
                mediaControllerImplBase.onRenderedFirstFrame();
                return;
            default:
                MediaControllerStub.notifyController(mediaControllerImplBase);
                return;
        }
    }

    /**
     * Like the listener role, this ignores kind and forwards the sequence number. A
     * RemoteException from the callback propagates to the caller.
     */
    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) throws RemoteException {
        controllerCb.onRenderedFirstFrame(seq);
    }
}
