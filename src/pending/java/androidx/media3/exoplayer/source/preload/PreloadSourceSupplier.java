/*
 * Supplier whose get routes the stored object to one of four Builder methods, casting it to the
 * type that method takes. Kind 0 casts to LoadControl for f, 1 to RenderersFactory for g, 2 to
 * BandwidthMeter for a, and any other kind to MediaSource.Factory for c.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import functions.ValueSupplier;

public final class PreloadSourceSupplier implements ValueSupplier {
    public final int kind;
    public final Object value;

    /**
     * The object must match the type its kind expects; a mismatch is not caught here and only
     * surfaces at get as a ClassCastException.
     */
    public PreloadSourceSupplier(Object obj, int kind) {
        this.kind = kind;
        this.value = obj;
    }

    @Override // functions.ValueSupplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.Builder.f((LoadControl) this.value);
            case 1:
                return DefaultPreloadManager.Builder.g((RenderersFactory) this.value);
            case 2:
                return DefaultPreloadManager.Builder.a((BandwidthMeter) this.value);
            default:
                return DefaultPreloadManager.Builder.c((MediaSource.Factory) this.value);
        }
    }
}
