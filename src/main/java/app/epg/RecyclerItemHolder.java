package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView view holder that only wraps the given item view.
 */
public final class RecyclerItemHolder extends RecyclerView.ViewHolder {
    public RecyclerItemHolder(View view) {
        super(view);
    }
}
