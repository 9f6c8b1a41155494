/*
 * Holds the views of one global search result row, each looked up by id once when the holder is
 * built. It also keeps the row width from the layout params, the position passed in, and mutable
 * selection and text fields. It can show or hide the favourite star and convert dp to pixels.
 */
package app.epg;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class GlobalSearchViewHolder extends RecyclerView.ViewHolder
{
    public final View focusOverlay;
    public final int layoutWidth;
    public final LinearLayout ratingRow;
    public final TextView rating;
    public final TextView schedule;
    public final TextView playlist;
    public final TextView group;
    public final TextView title;
    public final ImageView thumbnail;
    public final ImageView favoriteIcon;
    public final int position;
    public int selectedIndex;
    public String lastText;

    public GlobalSearchViewHolder(View view, int position)
    {
        super(view);
        FrameLayout thumbnailContainer = (FrameLayout) view.findViewById(R.id.flGlobalSearchAllThumbnailContainer);
        thumbnail = (ImageView) view.findViewById(R.id.ivGlobalSearchAllThumbnail);
        title = (TextView) view.findViewById(R.id.tvGlobalSearchAllTitle);
        group = (TextView) view.findViewById(R.id.tvGlobalSearchAllGroup);
        playlist = (TextView) view.findViewById(R.id.tvGlobalSearchAllPlaylist);
        schedule = (TextView) view.findViewById(R.id.tvGlobalSearchAllSchedule);
        ratingRow = (LinearLayout) view.findViewById(R.id.llGlobalSearchAllRatingRow);
        rating = (TextView) view.findViewById(R.id.tvGlobalSearchAllRating);
        favoriteIcon = (ImageView) view.findViewById(R.id.ivGlobalSearchAllFavoriteIcon);
        focusOverlay = view.findViewById(R.id.vGlobalSearchAllFocusOverlay);
        // Without layout params, the width falls back to -2, the value of
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        layoutWidth = (view.getLayoutParams() != null) ? view.getLayoutParams().width : -2;
        this.position = position;
        lastText = "";
        selectedIndex = 0;
    }

    public final void setFavoriteVisible(boolean visible)
    {
        int visibility;
        if (visible)
        {
            visibility = View.VISIBLE;
        }
        else
        {
            // GONE rather than INVISIBLE, so a hidden star takes no space in the row.
            visibility = View.GONE;
        }
        favoriteIcon.setVisibility(visibility);
        ImageView icon = favoriteIcon;
        if (visible)
        {
            // The filled star image is set only when showing; hiding keeps whatever image the view
            // already had.
            icon.setImageResource(R.drawable.ic_star_filled_yellow);
        }
    }

    public static int dpToPx(int size, View view)
    {
        // Scales by display density and rounds. For example, 12 dp at density 1.5 gives 18 px, and
        // 10 dp at 1.25 gives 12.5, which rounds to 13.
        return Math.round(size * view.getResources().getDisplayMetrics().density);
    }
}
