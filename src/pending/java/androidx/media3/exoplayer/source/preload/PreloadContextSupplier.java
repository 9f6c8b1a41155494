/*
 * Supplier that builds a value from the stored Context on each get call. It uses Builder.d for
 * kind 0, Builder.b for kind 1, and Builder.e for any other kind.
 */
package androidx.media3.exoplayer.source.preload;

import android.content.Context;

import functions.ValueSupplier;

public final class PreloadContextSupplier implements ValueSupplier {
    public final int kind;
    public final Context context;

    public PreloadContextSupplier(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // functions.ValueSupplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.Builder.d(this.context);
            case 1:
                return DefaultPreloadManager.Builder.b(this.context);
            default:
                return DefaultPreloadManager.Builder.e(this.context);
        }
    }
}
