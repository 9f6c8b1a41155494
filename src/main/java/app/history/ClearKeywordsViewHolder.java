/*
 * Holds the clear-all row of the keyword list. It keeps the owning adapter, which binding reads to
 * reach the activity's accent colour, and gives the row a FocusEffectListener for focus changes.
 */
package app.history;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.FocusEffectListener;

/**
 * Bouton "Clear All" des mots-clés récents
 */
public final class ClearKeywordsViewHolder extends RecyclerView.ViewHolder {
    public final SearchKeywordsAdapter adapter;
    public ClearKeywordsViewHolder(SearchKeywordsAdapter a, @NonNull View itemView) {
        super(itemView);
        this.adapter = a;
        itemView.setOnFocusChangeListener(new FocusEffectListener(3));
    }
}
