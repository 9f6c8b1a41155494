/*
 * Holds three untyped payloads and a selector so that one object can serve as a Consumer, remote
 * session task, ListenerSet event, legacy session task or AsyncFunction. Each interface method
 * casts the payloads to what its branch expects and forwards them, with its own arguments, to a
 * static helper. Only accept, the remote-session run and apply read the selector; the
 * legacy-session run and invoke ignore it.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class i_2 implements Consumer, MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event, MediaSessionLegacyStub.SessionTask, AsyncFunction {
    // Selects which call is dispatched.
    public final int a;
    /**
     * Usually holds the owning callback, controller, stub or session. It is declared after b but
     * assigned from the first constructor argument, so the constructor order is c, b, d.
     */
    public final Object c;
    public final Object b;
    public final Object d;

    public i_2(Object obj, Object obj2, Object obj3, int i) {
        this.a = i;
        this.c = obj;
        this.b = obj2;
        this.d = obj3;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                MediaBrowserImplLegacy$2.b((MediaBrowserImplLegacy$2) this.c, (String) this.b, (List) this.d, (MediaBrowser.Listener) obj);
                return;
            case 1:
                MediaBrowserImplLegacy.SubscribeCallback.b((MediaBrowserImplLegacy.SubscribeCallback) this.c, (String) this.b, (Bundle) this.d, (MediaBrowser.Listener) obj);
                return;
            default:
                MediaControllerImplLegacy.ControllerCompatCallback.b((MediaControllerImplLegacy.ControllerCompatCallback) this.c, (String) this.b, (Bundle) this.d, (MediaController.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.h((MediaSessionLegacyStub) this.c, (SessionCommand) this.b, (Bundle) this.d, controllerInfo);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        switch (this.a) {
            case 2:
                MediaControllerImplBase.C0((MediaControllerImplBase) this.c, (String) this.b, (Rating) this.d, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.i0((MediaControllerImplBase) this.c, (SessionCommand) this.b, (Bundle) this.d, iMediaSession, i);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        MediaControllerImplLegacy.k((MediaControllerImplLegacy.ControllerInfo) this.c, (MediaControllerImplLegacy.ControllerInfo) this.b, (Integer) this.d, (Player.Listener) obj);
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        MediaSessionImpl mediaSessionImpl = (MediaSessionImpl) this.c;
        MediaSession.ControllerInfo controllerInfo = (MediaSession.ControllerInfo) this.b;
        switch (this.a) {
            case 7:
                return MediaSessionStub.k(mediaSessionImpl, controllerInfo, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) this.d, (MediaSession.MediaItemsWithStartPosition) obj);
            default:
                return MediaSessionStub.B(mediaSessionImpl, controllerInfo, (MediaSessionStub.MediaItemPlayerTask) this.d, (List) obj);
        }
    }
}
