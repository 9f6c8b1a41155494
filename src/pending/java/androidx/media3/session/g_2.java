/*
 * Runnable that carries two untyped payloads and a selector, so a two-argument static call is
 * deferred until someone invokes run. run casts both payloads to the types its branch expects and
 * forwards them to a helper on one of the browser, controller, library-service, session or service
 * classes. The payload pair is fixed at construction and nothing is shared between instances.
 */
package androidx.media3.session;

import android.content.Intent;
import android.os.ResultReceiver;

import androidx.media3.common.util.Consumer;
import androidx.media3.session.legacy.MediaSessionCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;

public final class g_2 implements Runnable {
    // Selects which call is dispatched.
    public final int a;
    /**
     * The selector fixes the payload types; for instance, selector 3 needs a
     * MediaControllerImplBase here and a ControllerTask in c. A mismatch throws ClassCastException
     * when run executes, not at construction.
     */
    public final Object b;
    public final Object c;

    public g_2(Object obj, Object obj2, int i) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Values 0 through 14 each have a branch. Any other value reaches the default, which
        // expects a MediaSessionService and a MediaNotification.Provider.
        switch (this.a) {
            case 0:
                MediaBrowser.Builder.a((MediaControllerHolder) this.b, (MediaBrowser) this.c);
                return;
            case 1:
                MediaControllerImplLegacy.e((MediaControllerImplLegacy) this.b, (MediaSessionCompat.Token) this.c);
                return;
            case 2:
                MediaControllerImplLegacy.x((MediaControllerImplLegacy) this.b, (MediaControllerImplLegacy.ControllerInfo) this.c);
                return;
            case 3:
                MediaControllerStub.d((MediaControllerImplBase) this.b, (MediaControllerStub.ControllerTask) this.c);
                return;
            case 4:
                MediaLibraryServiceLegacyStub.h((com.google.common.util.concurrent.p0_2) this.b, (ArrayList) this.c);
                return;
            case 5:
                MediaLibraryServiceLegacyStub.j((com.google.common.util.concurrent.p0_2) this.b, (ListenableFuture) this.c);
                return;
            case 6:
                MediaLibraryServiceLegacyStub.BrowserLegacyCb.a((MediaLibraryServiceLegacyStub.BrowserLegacyCb) this.b, (ArrayList) this.c);
                return;
            case 7:
                MediaSessionImpl.t((MediaSessionImpl) this.b, (com.google.common.util.concurrent.p0_2) this.c);
                return;
            case 8:
                MediaSessionImpl.F((MediaSessionImpl) this.b, (PlayerWrapper) this.c);
                return;
            case 9:
                MediaSessionLegacyStub.c((MediaSessionLegacyStub.SessionTask) this.b, (MediaSession.ControllerInfo) this.c);
                return;
            case 10:
                MediaSessionLegacyStub.A((ListenableFuture) this.b, (ResultReceiver) this.c);
                return;
            case 11:
                MediaSessionService.a((MediaSessionImpl) this.b, (Intent) this.c);
                return;
            case 12:
                MediaSessionStub.g((MediaSessionStub) this.b, (IMediaController) this.c);
                return;
            case 13:
                MediaSessionStub.Y((MediaSessionStub) this.b, (MediaSession.ControllerInfo) this.c);
                return;
            case 14:
                MediaBrowser.b((Consumer) this.b, (MediaBrowser.Listener) this.c);
                return;
            default:
                MediaSessionService.e((MediaSessionService) this.b, (MediaNotification.Provider) this.c);
                return;
        }
    }
}
