package androidx.media3.session;

import android.view.Surface;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Rating;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Consumer;

/**
 * One object type that can stand in for five callback interfaces, each with its own run or accept
 * signature. The constructor captures one untyped payload and a selector. Whichever interface
 * method the caller invokes casts the payload to the type its branch expects, then forwards it
 * with the call's own arguments to a static helper on a session or controller class. Each method
 * reads the selector on its own and falls back to its own default branch, so the selector must
 * match the interface the object is used through.
 */
public final class g1_2 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask, Consumer, MediaSessionStub.ControllerPlayerTask {
    // Selects which call is dispatched.
    public final int a;
    /**
     * Untyped payload whose real type depends on the selector; for example, a Surface for 7 under
     * accept, or a DeviceInfo for 3 under the remote-controller run.
     */
    public final Object b;

    public g1_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        switch (this.a) {
            case 7:
                MediaSessionStub.e((Surface) this.b, (PlayerWrapper) obj);
                return;
            default:
                MediaController.a((MediaController) this.b, (MediaController.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int i) {
        switch (this.a) {
            case 2:
                MediaSessionImpl.h((MediaSessionImpl) this.b, controllerCb, i);
                return;
            case 3:
                MediaSessionImpl.PlayerListener.t((DeviceInfo) this.b, controllerCb, i);
                return;
            case 4:
                MediaSessionImpl.PlayerListener.e((Tracks) this.b, controllerCb, i);
                return;
            default:
                MediaSessionImpl.PlayerListener.b((VideoSize) this.b, controllerCb, i);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionStub.ControllerPlayerTask
    public void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        MediaSessionStub.e0((Consumer) this.b, playerWrapper, controllerInfo);
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        switch (this.a) {
            case 6:
                return MediaSessionStub.l0((Rating) this.b, mediaSessionImpl, controllerInfo, i);
            case 8:
                return MediaSessionStub.o((MediaLibraryService.LibraryParams) this.b, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.s0((MediaSessionStub.ControllerPlayerTask) this.b, mediaSessionImpl, controllerInfo, i);
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public void run(MediaControllerImplBase mediaControllerImplBase) {
        switch (this.a) {
            case 0:
                MediaControllerStub.f((ConnectionState) this.b, mediaControllerImplBase);
                return;
            default:
                MediaControllerStub.o((SessionPositionInfo) this.b, mediaControllerImplBase);
                return;
        }
    }
}
