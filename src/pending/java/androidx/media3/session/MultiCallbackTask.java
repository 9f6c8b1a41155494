/*
 * Packs an int and two untyped objects so that one instance can fill any of six callback roles. It
 * has no kind code, so the interface method the caller invokes fixes the role. Each method reads
 * the two objects as different types: a controller and a list, a SessionCommand and a Bundle, two
 * PositionInfo values, a legacy stub and a description, a session and a controller, or a
 * notification manager and a session. Calling a method whose types differ from what was stored
 * throws ClassCastException.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.session.legacy.MediaDescriptionCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class MultiCallbackTask implements MediaControllerImplBase.RemoteSessionTask, MediaControllerStub.ControllerTask, MediaNotification.Provider.Callback, MediaSessionImpl.RemoteControllerTask, MediaSessionLegacyStub.SessionTask, Consumer {
    public final int intArgument;
    public final Object firstArgument;
    public final Object secondArgument;

    /**
     * The three constructors differ only in parameter order. All three fill the same three fields.
     */
    public MultiCallbackTask(int intArgument, SessionCommand sessionCommand, Bundle bundle) {
        this.intArgument = intArgument;
        this.firstArgument = sessionCommand;
        this.secondArgument = bundle;
    }

    public MultiCallbackTask(Object first, int intArgument, Object second) {
        this.firstArgument = first;
        this.intArgument = intArgument;
        this.secondArgument = second;
    }

    public MultiCallbackTask(Object first, Object second, int intArgument) {
        this.firstArgument = first;
        this.secondArgument = second;
        this.intArgument = intArgument;
    }

    @Override
    public void run(IMediaSession iMediaSession, int seq) {
        MediaControllerImplBase.sendItemsAtIndex((MediaControllerImplBase) this.firstArgument, this.intArgument, (List) this.secondArgument, iMediaSession, seq);
    }

    @Override
    public void run(MediaControllerImplBase mediaControllerImplBase) {
        int value = this.intArgument;
        Bundle bundle = (Bundle) this.secondArgument;
        MediaControllerStub.handleCustomCommand(value, (SessionCommand) this.firstArgument, bundle, mediaControllerImplBase);
    }

    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        MediaSessionImpl.PlayerListener.sendPositionDiscontinuity((Player.PositionInfo) this.firstArgument, (Player.PositionInfo) this.secondArgument, this.intArgument, controllerCb, seq);
    }

    @Override
    public void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.handleDescription((MediaSessionLegacyStub) this.firstArgument, (MediaDescriptionCompat) this.secondArgument, this.intArgument, controllerInfo);
    }

    /**
     * The incoming object is the future being consumed. The session and controller were captured
     * at construction.
     */
    @Override
    public void accept(Object futureObject) {
        ListenableFuture future = (ListenableFuture) futureObject;
        MediaSessionStub.handleSessionFuture((MediaSessionImpl) this.firstArgument, (MediaSession.ControllerInfo) this.secondArgument, this.intArgument, future);
    }

    @Override
    public void onNotificationChanged(MediaNotification mediaNotification) {
        MediaNotificationManager.handleNotificationChanged((MediaNotificationManager) this.firstArgument, this.intArgument, (MediaSession) this.secondArgument, mediaNotification);
    }
}
