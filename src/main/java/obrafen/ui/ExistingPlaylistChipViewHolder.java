package obrafen.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One playlist-name chip inside a known EPG source row; the inflated view is the TextView.
 */
public final class ExistingPlaylistChipViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public ExistingPlaylistChipViewHolder(View view) {
        super(view);
        textView = (TextView) view;
    }
}
