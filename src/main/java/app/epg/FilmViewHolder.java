/*
 * Plain RecyclerView holder for a film row. The constructor only passes the view up, so the view
 * fields and groupName/groupType stay null until assigned from outside.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FilmViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView subtitle;
    public ImageView poster;
    public ProgressBar progress;

    public String groupName;
    public String groupType;

    public FilmViewHolder(View itemView) {
        super(itemView);
    }
}
