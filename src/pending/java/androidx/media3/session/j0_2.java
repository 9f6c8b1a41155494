/*
 * Holds an untyped owner and a float. As a legacy session task, it always passes both to
 * MediaSessionLegacyStub.z. As a remote session task, it casts the owner to
 * MediaControllerImplBase and calls Y for selector 0, or W0 otherwise.
 */
package androidx.media3.session;

public final class j0_2 implements MediaControllerImplBase.RemoteSessionTask, MediaSessionLegacyStub.SessionTask {
    // Selects which call is dispatched.
    public final int a;
    public final Object b;
    public final float c;

    public j0_2(Object obj, float f, int i) {
        this.a = i;
        this.b = obj;
        this.c = f;
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        // Ignores the selector, so b must be a MediaSessionLegacyStub whatever value was given.
        MediaSessionLegacyStub.z((MediaSessionLegacyStub) this.b, this.c, controllerInfo);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        int a = this.a;
        switch (a) {
            case 0:
                MediaControllerImplBase.Y((MediaControllerImplBase) this.b, this.c, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.W0((MediaControllerImplBase) this.b, this.c, iMediaSession, i);
                return;
        }
    }
}
