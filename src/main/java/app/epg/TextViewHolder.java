/*
 * Holder whose label field the constructor leaves null; it stays null until the creating code sets
 * it.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public TextViewHolder(View view) {
        super(view);
    }
}
