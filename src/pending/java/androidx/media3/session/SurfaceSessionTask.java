/*
 * Sends a Surface to a remote session for a MediaControllerImplBase. Kind 0 uses sendSurface and
 * any other kind uses sendSurfaceChange.
 */
package androidx.media3.session;

import android.view.Surface;

public final class SurfaceSessionTask implements MediaControllerImplBase.RemoteSessionTask {
    public final int kind;
    public final MediaControllerImplBase owner;
    public final Surface surface;

    /**
     * Nothing checks surface here, so a null surface reaches the send method as it is.
     */
    public SurfaceSessionTask(MediaControllerImplBase mediaControllerImplBase, Surface surface, int kind) {
        this.kind = kind;
        this.owner = mediaControllerImplBase;
        this.surface = surface;
    }

    @Override
    public final void run(IMediaSession iMediaSession, int seq) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.sendSurface(this.owner, this.surface, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.sendSurfaceChange(this.owner, this.surface, iMediaSession, seq);
                return;
        }
    }
}
