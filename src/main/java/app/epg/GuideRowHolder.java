/*
 * Row holder exposing a logo, a title and a nested programme list; the constructor leaves all
 * three fields null.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class GuideRowHolder extends RecyclerView.ViewHolder {
    public GuideRowHolder(View v) {
        super(v);
    }

    public ImageView logo;
    public TextView title;
    public RecyclerView programsList;
}
