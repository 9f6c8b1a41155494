/*
 * Scrolls a TV-player list to position through scrollAndFocus. The LayoutManager is read when the
 * task runs, not when it is built, so a manager attached in between is used. Without one, mode 0
 * focuses the list itself and other modes do nothing.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Fait défiler une liste du lecteur TV jusqu'à une position ; en mode 0, donne le focus à la liste
 * si elle n'a pas de LayoutManager.
 */
public final class TvRecyclerScroller implements Runnable {

    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final RecyclerView recyclerView;
    public final int position;

    public TvRecyclerScroller(VideoPlayerActivity_TV activity, RecyclerView recyclerView, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public void run() {
        int mode = this.mode;
        RecyclerView recyclerView = this.recyclerView;
        VideoPlayerActivity_TV activity = this.activity;
        int position = this.position;
        switch (mode) {
            case 0:
                // Throws NullPointerException when activity is null, before the list is touched.
                activity.getClass();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    VideoPlayerActivity_TV.scrollAndFocus(recyclerView, layoutManager, position);
                    break;
                } else {
                    // With no layout manager the list cannot scroll, so focus goes to the
                    // RecyclerView itself.
                    recyclerView.requestFocus();
                    break;
                }
            default:
                activity.getClass();
                RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
                if (layoutManager2 != null) {
                    VideoPlayerActivity_TV.scrollAndFocus(recyclerView, layoutManager2, position);
                    break;
                }
                // In non-zero modes a list without a layout manager is left as it is.
                break;
        }
    }
}
