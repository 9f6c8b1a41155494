package androidx.media3.exoplayer.source.preload;

/**
 * Predicate over a PreloadStatus that delegates to SourcePreloadControl.b when kind is 0 and to
 * SourcePreloadControl.c for every other kind.
 */
public final class PreloadStatusPredicate implements functions.Predicate {
    public final int kind;

    public PreloadStatusPredicate(int kind) {
        this.kind = kind;
    }

    @Override // functions.Predicate
    public final boolean apply(Object obj) {
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.b((DefaultPreloadManager.PreloadStatus) obj);
            default:
                return DefaultPreloadManager.SourcePreloadControl.c((DefaultPreloadManager.PreloadStatus) obj);
        }
    }
}
