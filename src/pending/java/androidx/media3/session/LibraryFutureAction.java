/*
 * Runs a follow-up on a ListenableFuture for one controller of a MediaLibrarySessionImpl. Kind 0
 * calls handleFuture and any other value calls handleFutureResult.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.ListenableFuture;

public final class LibraryFutureAction implements Runnable {
    public final MediaSession.ControllerInfo info;
    public final int kind;
    public final MediaLibrarySessionImpl owner;
    public final ListenableFuture future;

    /**
     * The future and the controller are captured here and passed unchanged to the static handler
     * when run executes.
     */
    public LibraryFutureAction(MediaLibrarySessionImpl mediaLibrarySessionImpl, ListenableFuture future, MediaSession.ControllerInfo controllerInfo, int kind) {
        this.kind = kind;
        this.owner = mediaLibrarySessionImpl;
        this.future = future;
        this.info = controllerInfo;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaLibrarySessionImpl.handleFuture(this.owner, this.future, this.info);
                return;
            default:
                MediaLibrarySessionImpl.handleFutureResult(this.owner, this.future, this.info);
                return;
        }
    }
}
