package androidx.leanback.app;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

/**
 * Merged class of the app (shrunk name). This role: the films grid's scroll listener, which
 * preloads the posters of the rows about to show (FilmsActivity.gridScrollListener), handing the
 * visible range to Glide's ListPreloader. The other roles of the name (GlobalSearchActivity kind 7,
 * FilmLoader kind 9, EPGGuideActivity's scroll synchronizer) are written by their owners.
 */
public final class h_2 extends RecyclerView.OnScrollListener {
    /** Rows preloaded ahead of the visible range. */
    private static final int MAX_PRELOAD = 12;

    private final ListPreloader<String> preloader;
    /** Other roles (kind): 10 a FadingEdgeAttachment's list scrolled. */
    private final Object target;
    private final int kind;

    public h_2(RequestManager requestManager, ListPreloader.PreloadModelProvider<String> models,
               ListPreloader.PreloadSizeProvider<?> sizes) {
        this.preloader = new ListPreloader<>(requestManager, models, (ListPreloader.PreloadSizeProvider<String>) sizes, MAX_PRELOAD);
        this.target = null;
        this.kind = -1;
    }

    public h_2(Object target, int kind) {
        this.preloader = null;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (preloader == null) {
            if (kind == 10) {
                // The fading edges follow the scroll position (none at an end of the list).
                ((app.util.FadingEdgeAttachment) target).invalidateEdges();
                return;
            }
            throw new IllegalStateException("h_2 kind " + kind + " is not written");
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) return;
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return;
        int last = lm.findLastVisibleItemPosition();
        preloader.onScroll(null, first, last - first + 1, recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount());
    }
}
