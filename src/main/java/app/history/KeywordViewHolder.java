/*
 * Holds one recent-keyword row: the tvKeyword text view, looked up once at construction, and the
 * owning adapter, whose activity binding reads for the accent colour, with a FocusHandler attached
 * for focus changes.
 */
package app.history;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import app.epg.FocusHandler;

/**
 * ViewHolder pour un mot-clé récent
 */
public final class KeywordViewHolder extends RecyclerView.ViewHolder {
    public final TextView keywordView;
    public final SearchKeywordsAdapter adapter;

    public KeywordViewHolder(SearchKeywordsAdapter a, @NonNull View itemView) {
        super(itemView);
        this.keywordView = itemView.findViewById(R.id.tvKeyword);
        this.adapter = a;
        itemView.setOnFocusChangeListener(new FocusHandler(this, 15));
    }
}
