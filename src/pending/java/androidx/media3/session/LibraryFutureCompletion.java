/*
 * Defers handling of a ListenableFuture for one controller of a MediaLibrarySessionImpl, together
 * with an int index. Kind 0 calls handleIndexedFuture and any other kind calls
 * handleIndexedFutureResult.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.ListenableFuture;

public final class LibraryFutureCompletion implements Runnable {
    public final MediaSession.ControllerInfo info;
    public final int index;
    public final MediaLibrarySessionImpl impl;
    public final ListenableFuture future;
    public final int kind;

    /**
     * The argument order differs from the field order: index comes fourth and kind last. Swapping
     * the two ints at a call site still compiles but routes the call wrongly.
     */
    public LibraryFutureCompletion(MediaLibrarySessionImpl mediaLibrarySessionImpl, ListenableFuture future, MediaSession.ControllerInfo controllerInfo, int index, int kind) {
        this.kind = kind;
        this.impl = mediaLibrarySessionImpl;
        this.future = future;
        this.info = controllerInfo;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaLibrarySessionImpl.handleIndexedFuture(this.impl, this.future, this.info, this.index);
                return;
            default:
                MediaLibrarySessionImpl.handleIndexedFutureResult(this.impl, this.future, this.info, this.index);
                return;
        }
    }
}
