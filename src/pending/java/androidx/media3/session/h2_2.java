/*
 * Legacy session task that keeps a stub and an int. For each ControllerInfo it receives, run calls
 * MediaSessionLegacyStub.a when the selector is 0 and v otherwise, passing the stored int last.
 */
package androidx.media3.session;

public final class h2_2 implements MediaSessionLegacyStub.SessionTask {
    // Selects which call is dispatched.
    public final int a;
    public final MediaSessionLegacyStub b;
    public final int c;

    /**
     * The argument order is (stub, value, selector), so the selector is the second int.
     */
    public h2_2(MediaSessionLegacyStub mediaSessionLegacyStub, int i, int i1) {
        this.a = i1;
        this.b = mediaSessionLegacyStub;
        this.c = i;
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        switch (this.a) {
            case 0:
                MediaSessionLegacyStub.a(this.b, controllerInfo, this.c);
                return;
            default:
                MediaSessionLegacyStub.v(this.b, controllerInfo, this.c);
                return;
        }
    }
}
