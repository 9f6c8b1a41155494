/*
 * Consumer that, when handed a PreCacheHelper.Listener, passes it together with the captured
 * callback and IOException to DownloadCallback.c for kind 0 or to DownloadCallback.f for any other
 * kind.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.Consumer;

import java.io.IOException;

public final class DownloadErrorConsumer implements Consumer {
    public final int kind;
    public final PreCacheHelper.DownloadCallback callback;
    public final IOException exception;

    public DownloadErrorConsumer(PreCacheHelper.DownloadCallback downloadCallback, IOException iOException, int kind) {
        this.kind = kind;
        this.callback = downloadCallback;
        this.exception = iOException;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                PreCacheHelper.DownloadCallback.c(this.callback, this.exception, (PreCacheHelper.Listener) obj);
                return;
            default:
                PreCacheHelper.DownloadCallback.f(this.callback, this.exception, (PreCacheHelper.Listener) obj);
                return;
        }
    }
}
