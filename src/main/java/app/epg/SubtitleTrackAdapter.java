/*
 * Adapter for the TV player's subtitle picker, with an extra leading row for turning subtitles
 * off. Row 0 is that Off row, and row i shows tracks[i-1]. selectedIndex uses the same numbering
 * and decides which row shows the check mark. Rows are built in code, and each bind attaches a
 * click listener that receives the adapter, the row and the track list.
 */
package app.epg;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.Format;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

import app.util.AppUtils;

public final class SubtitleTrackAdapter extends RecyclerView.Adapter {
    public final VideoPlayerActivity_TV activity;
    public final ArrayList tracks;
    public final RecyclerView recycler;
    public int selectedIndex;

    public SubtitleTrackAdapter(final VideoPlayerActivity_TV activity, final ArrayList tracks, final RecyclerView subtitleRecycler) {
        this.activity = activity;
        this.tracks = tracks;
        this.recycler = subtitleRecycler;
        activity.getClass();
        // Starting at -1 means that with no selected track the result is row 0, the Off row; a
        // selected track at list index 2 gives row 3.
        int selectedIndex = -1;
        for (int i = 0; i < tracks.size(); i++) {
            TrackGroupInfo option = (TrackGroupInfo) tracks.get(i);
            // Only the first selected track counts.
            if (option.group.isTrackSelected(option.index)) {
                selectedIndex = i;
                break;
            }
        }
        this.selectedIndex = selectedIndex + 1; // +1 for "Off"
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LinearLayout layout = new LinearLayout(parent.getContext());
        VideoPlayerActivity_TV.styleListRow(this.activity, layout);

        final TextView label = new TextView(parent.getContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(16);
        // 16 is only a base size; this call may replace it with the configured UI text size.
        AppUtils.applyScaledTextSizeFromConfig(label, AppUtils.getUiTextSize(parent.getContext()), 3);
        AppUtils.applyFontFamily(label);
        // The label and the icon take no focus, which leaves the row as the focus target.
        label.setFocusable(false);
        label.setFocusableInTouchMode(false);

        final ImageView check = new ImageView(parent.getContext());
        check.setImageResource(R.drawable.ic_check);
        this.activity.applyAccentTint(check);
        check.setAlpha(0.85f);
        check.setFocusable(false);
        check.setFocusableInTouchMode(false);

        layout.addView(label, new LinearLayout.LayoutParams(0, -2, 1f));
        // The label takes all the width left by the 48 by 48 pixel check icon, and
        // onBindViewHolder relies on this child order.
        layout.addView(check, new LinearLayout.LayoutParams(48, 48));

        return new PlainViewHolder(layout);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final LinearLayout layout = (LinearLayout) holder.itemView;
        try {
            final TextView label = (TextView) layout.getChildAt(0);
            final ImageView check = (ImageView) layout.getChildAt(1);

            if (position == 0) {
                label.setText(this.activity.getString(R.string.dialog_subtitles_off));
                layout.setAlpha(1.0f);
            } else {
                final TrackGroupInfo option = (TrackGroupInfo) this.tracks.get(position - 1);
                final Format format = option.trackGroup.getFormat(option.index);
                final String lang = format.language != null ? format.language : this.activity.getString(R.string.dialog_langue_inconnue);
                label.setText(lang);

                // Support values 4 and 3 count as supported; any other value dims the row to half
                // opacity but leaves it clickable.
                final boolean isSupported = option.support == 4 || option.support == 3;
                layout.setAlpha(isSupported ? 1.0f : 0.5f);
            }

            // 0 is VISIBLE and 4 is INVISIBLE, so a hidden check still keeps its space and the
            // labels stay aligned.
            check.setVisibility(position == this.selectedIndex ? 0 : 4);

            // A new listener is set on each bind, so it always carries the current row number.
            layout.setOnClickListener(new ItemClickListener(this, position, this.tracks, this.recycler, 1));
        } catch (final Exception ignored) {
        }
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getItemCount() {
        return this.tracks.size() + 1; // +1 for "Off"
    }
}
