/*
 * Turns a LibraryResult into a new future for MediaLibraryServiceLegacyStub, acting as a Guava
 * AsyncFunction.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

public final class LegacyResultMapper implements AsyncFunction {
    public final int kind;
    public final MediaLibraryServiceLegacyStub stub;

    public LegacyResultMapper(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, int kind) {
        this.kind = kind;
        this.stub = mediaLibraryServiceLegacyStub;
    }

    @Override
    public final ListenableFuture apply(Object result) {
        // Kind 0 maps through mapLibraryResult and any other kind through remapLibraryResult. The
        // input is cast to LibraryResult, so any other result type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return MediaLibraryServiceLegacyStub.mapLibraryResult(this.stub, (LibraryResult) result);
            default:
                return MediaLibraryServiceLegacyStub.remapLibraryResult(this.stub, (LibraryResult) result);
        }
    }
}
