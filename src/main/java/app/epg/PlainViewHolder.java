/*
 * RecyclerView holder that keeps only its item view, with no child views cached.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlainViewHolder extends RecyclerView.ViewHolder {
    public PlainViewHolder(View view) {
        super(view);
    }
}
