/*
 * Wraps another SessionTask so that MediaSessionStub can run it. Kind 0 goes through
 * wrapLibrarySessionTask, which casts the session to MediaLibrarySessionImpl, and any other kind
 * goes through wrapSessionTask.
 */
package androidx.media3.session;

public final class SessionTaskWrapper implements MediaSessionStub.SessionTask {
    public final int kind;
    public final MediaSessionStub.SessionTask task;

    public SessionTaskWrapper(MediaSessionStub.SessionTask sessionTask, int kind) {
        this.kind = kind;
        this.task = sessionTask;
    }

    @Override
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        // The wrapped task is handed over unchanged. This class adds nothing beyond the routing.
        switch (this.kind) {
            case 0:
                return MediaSessionStub.wrapLibrarySessionTask(this.task, (MediaLibrarySessionImpl) mediaSessionImpl, controllerInfo, seq);
            default:
                return MediaSessionStub.wrapSessionTask(this.task, mediaSessionImpl, controllerInfo, seq);
        }
    }
}
