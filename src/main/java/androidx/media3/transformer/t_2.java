package androidx.media3.transformer;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;

import app.epg.MediaCardViewHolder;
import app.epg.SearchResultAdapter;

/**
 * The project's merged callback under this name (a shrunk lambda class, no media3 API). Kind 4 is
 * the global search channel card's error handler when the day's guide could not be read: the card
 * shows "no current program" without the live indicator and progress, as for a channel with no
 * programme now. Other kinds are not written here.
 */
public final class t_2 implements io.reactivex.rxjava3.functions.Consumer<Object> {

    public final SearchResultAdapter adapter;
    public final ChaineTVEntity channel;
    public final MediaCardViewHolder holder;
    public final long playlistId;
    public final int kind;

    public t_2(SearchResultAdapter adapter, ChaineTVEntity channel, MediaCardViewHolder holder, long playlistId, int kind) {
        this.adapter = adapter;
        this.channel = channel;
        this.holder = holder;
        this.playlistId = playlistId;
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
        if (kind != 4) {
            throw new UnsupportedOperationException("transformer.t_2 kind " + kind + " is not written");
        }
        Log.w("GlobalSearchAdapter", "[EPG] day guide failed for " + channel.getDisplayName(), (Throwable) error);
        if (holder.episodeView != null) holder.episodeView.setText(R.string.no_current_program);
        if (holder.yearView != null) holder.yearView.setText("");
        if (holder.runtimeView != null) holder.runtimeView.setVisibility(View.GONE);
        if (holder.loadingBar != null) holder.loadingBar.setVisibility(View.GONE);
    }
}
