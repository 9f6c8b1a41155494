/*
 * Holds a string, an int and library params for two roles. As a remote controller task, run passes
 * them to MediaLibrarySessionImpl.L whatever the selector is. As a controller task, run calls
 * MediaControllerStub.i for selector 0 and s otherwise.
 */
package androidx.media3.session;

public final class i1_2 implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {
    // Selects which call is dispatched.
    public final int a;
    public final String b;
    public final int c;
    public final MediaLibraryService.LibraryParams d;

    public i1_2(int i, String str, int i1, MediaLibraryService.LibraryParams libraryParams) {
        this.a = i1;
        this.b = str;
        this.c = i;
        this.d = libraryParams;
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaLibraryService.LibraryParams libraryParams = this.d;
        MediaLibrarySessionImpl.L(this.b, this.c, libraryParams, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        int a = this.a;
        // This cast throws ClassCastException unless the controller passed in is a
        // MediaBrowserImplBase.
        MediaBrowserImplBase mediaBrowserImplBase = (MediaBrowserImplBase) mediaControllerImplBase;
        switch (a) {
            case 0:
                MediaControllerStub.i(this.b, this.c, this.d, mediaBrowserImplBase);
                return;
            default:
                MediaControllerStub.s(this.b, this.c, this.d, mediaBrowserImplBase);
                return;
        }
    }
}
