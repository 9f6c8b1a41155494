/*
 * Runs a library call for the session stub, carrying a string and LibraryParams. Kind 0 uses
 * runLibraryQuery and any other kind uses runLibraryRequest.
 */
package androidx.media3.session;

public final class LibrarySessionTask implements MediaSessionStub.SessionTask {
    public final String value;
    public final int kind;
    public final MediaLibraryService.LibraryParams params;

    public LibrarySessionTask(String value, int kind, MediaLibraryService.LibraryParams libraryParams) {
        this.kind = kind;
        this.value = value;
        this.params = libraryParams;
    }

    @Override
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        switch (this.kind) {
            case 0:
                // The session given to run is cast to MediaLibrarySessionImpl, so this task works
                // only with a library session. A plain MediaSessionImpl throws ClassCastException.
                return MediaSessionStub.runLibraryQuery(this.value, this.params, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, seq);
            default:
                return MediaSessionStub.runLibraryRequest(this.value, this.params, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, seq);
        }
    }
}
