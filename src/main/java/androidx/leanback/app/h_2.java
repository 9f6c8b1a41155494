package androidx.leanback.app;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

/**
 * Merged class of the app (shrunk name). This role: the films grid's scroll listener, which
 * preloads the posters of the rows about to show (FilmsActivity.gridScrollListener), handing the
 * visible range to Glide's ListPreloader. Built with no arguments it is EPGGuideActivity's scroll
 * synchronizer instead: a scroll of one list in {@link #b} scrolls the others by the same amount.
 * Kinds 5 and 6 are the global search's results list and section rows. The other roles of the
 * name (GlobalSearchActivity kind 7, FilmLoader kind 9) are written by their owners.
 */
public final class h_2 extends RecyclerView.OnScrollListener {
    /** Rows preloaded ahead of the visible range. */
    private static final int MAX_PRELOAD = 12;

    private final ListPreloader<String> preloader;
    /** Other roles (kind): 10 a FadingEdgeAttachment's list scrolled. */
    private final Object target;
    private final int kind;

    /** The lists scrolled together (synchronizer role). */
    public java.util.List<RecyclerView> b;
    /** Set while the other lists are being scrolled, so their own callbacks don't echo back. */
    private boolean syncing;

    /** Kind of the no-argument form (the scroll synchronizer). */
    private static final int SYNCHRONIZER = -2;

    public h_2() {
        this.preloader = null;
        this.target = null;
        this.kind = SYNCHRONIZER;
    }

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
            if (kind == 5) {
                // GlobalSearchActivity: the user scrolls the results, the keyboard makes room.
                if (dy != 0) ((com.albevo.wave_iptv.GlobalSearchActivity) target).hideKeyboard2();
                return;
            }
            if (kind == 6) {
                // A search section's row scrolled near its end: its next page is fetched, and
                // ResultUpdateTask appends it (done marks the section loading meanwhile).
                app.epg.SectionViewHolder holder = (app.epg.SectionViewHolder) target;
                app.epg.ItemBuffer section = holder.state;
                if (section == null || section.done || !section.isActive
                        || holder.layoutManager.findLastVisibleItemPosition() < section.buffer.size() - 5) return;
                com.albevo.wave_iptv.GlobalSearchActivity activity = (com.albevo.wave_iptv.GlobalSearchActivity) holder.config.activity;
                section.done = true;
                holder.config.refreshSection(section.source);
                long userId = app.session.SessionManager.getInstance(activity).getActiveUserId();
                java.util.concurrent.CompletableFuture.runAsync(new app.epg.GlobalSearchTask2(activity, activity.cancelCounter.get(),
                        activity.latestRequestId, userId, new java.util.ArrayList<>(activity.getSearchPlaylistIds()),
                        activity.currentQuery, section.source, section.position, 1), activity.sectionExecutor);
                return;
            }
            if (kind == 10) {
                // The fading edges follow the scroll position (none at an end of the list).
                ((app.util.FadingEdgeAttachment) target).invalidateEdges();
                return;
            }
            if (kind == 4) {
                // FilmsActivity's grid (kind 4): its posters are preloaded by gridScrollListener;
                // this one has no scroll work of its own.
                return;
            }
            if (kind != SYNCHRONIZER) {
                throw new IllegalStateException("h_2 kind " + kind + " is not written");
            }
            if (syncing || b == null) return;
            syncing = true;
            for (RecyclerView other : b) {
                if (other != recyclerView) other.scrollBy(dx, dy);
            }
            syncing = false;
            return;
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
