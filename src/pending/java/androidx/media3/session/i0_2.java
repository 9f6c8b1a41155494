/*
 * The meaning of the untyped fields c and d depends on which constructor built the object. accept
 * casts them to a MediaControllerImplBase and a Bundle, then calls MediaControllerImplBase.z with
 * both flags and the listener. run casts them to a SessionPositionInfo and a ControllerInfo for
 * MediaSessionImpl.H. So each method works only on objects made by the matching constructor.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.util.Consumer;

public final class i0_2 implements Consumer, MediaSessionImpl.RemoteControllerTask {
    /**
     * Holds the Bundle or the ControllerInfo, depending on which constructor was used.
     */
    public final Object d;
    public final boolean b;
    public final Object c;
    public final boolean a;

    public i0_2(MediaControllerImplBase mediaControllerImplBase, Bundle bundle, boolean a, boolean b) {
        this.c = mediaControllerImplBase;
        this.d = bundle;
        this.a = a;
        this.b = b;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        MediaController.Listener listener = (MediaController.Listener) obj;
        MediaControllerImplBase.z((MediaControllerImplBase) this.c, (Bundle) this.d, this.a, this.b, listener);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.H((SessionPositionInfo) this.c, this.a, this.b, (MediaSession.ControllerInfo) this.d, controllerCb, i);
    }

    public i0_2(SessionPositionInfo sessionPositionInfo, boolean a, boolean b, MediaSession.ControllerInfo controllerInfo) {
        this.c = sessionPositionInfo;
        this.a = a;
        this.b = b;
        this.d = controllerInfo;
    }
}
