/*
 * Adapter for the TV player's track dialog, built in one of two modes. In mode 0 items are
 * CharSequence labels, and the checked row follows the PlayerView resize mode. In mode 1 items are
 * TrackGroupInfo audio tracks, and the checked row is the first selected one. Both modes build the
 * same row, a horizontal LinearLayout with the label at child 0 and a check icon at child 1, and
 * onBindViewHolder relies on those indexes. Row clicks go to DeleteFavoriteAction mode 6 or to
 * AudioTrackClickListener, each given this adapter, the position and the RecyclerView.
 */
package app.epg;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Locale;

public final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    /**
     * Mode 0 reads each element as a CharSequence and mode 1 as a TrackGroupInfo. The list is kept
     * by reference, not copied.
     */
    public final ArrayList items;
    public final RecyclerView recyclerView;
    /**
     * Position of the row showing the check icon. In mode 1, -1 means no track is selected, so no
     * row is checked.
     */
    public int selectedIndex;

    public TrackAdapter(VideoPlayerActivity_TV activity, ArrayList items, RecyclerView recyclerView, int mode) {
        this.mode = mode;
        int index;
        switch (mode) {
            case 0:
            default:
                this.activity = activity;
                this.items = items;
                this.recyclerView = recyclerView;
                PlayerView playerView = activity.playerView;
                byte fallback = 0;
                int resizeMode;
                // Example: getResizeMode returns media3 AspectRatioFrameLayout constants. So 3
                // (FILL) checks row 1, 2 (FIXED_HEIGHT) row 2 and 1 (FIXED_WIDTH) row 3. Any other
                // value, such as 0 (FIT) or 4 (ZOOM), and a missing playerView check row 0.
                if (playerView != null) {
                    resizeMode = playerView.getResizeMode();
                } else {
                    resizeMode = 0;
                }

                // Map the player's resize mode to the index of its option
                if (resizeMode == 3) {
                    resizeMode = 1;
                } else if (resizeMode == 2) {
                    resizeMode = 2;
                } else if (resizeMode == 1) {
                    resizeMode = 3;
                } else {
                    resizeMode = fallback;
                }

                this.selectedIndex = resizeMode;
                break;
            case 1:
                this.activity = activity;
                this.items = items;
                this.recyclerView = recyclerView;
                this.selectedIndex = -1;

                // Scans in list order and stops at the first track whose group reports it
                // selected, so when several are selected only the earliest is checked.
                for(index = 0; index < items.size(); ++index) {
                    TrackGroupInfo info = (TrackGroupInfo)items.get(index);
                    if (info.group.isTrackSelected(info.index)) {
                        this.selectedIndex = index;
                        break;
                    }
                }
        }

    }

    public final int getItemCount() {
        switch (this.mode) {
            case 0:
            default:
                return this.items.size();
            case 1:
                return this.items.size();
        }
    }

    public final long getItemId(int position) {
        switch (this.mode) {
            case 0:
                return (long)position;
            default:
                TrackGroupInfo info = (TrackGroupInfo)this.items.get(position);
                // The hash is widened to long before multiplying, so the product cannot overflow
                // int. Example: hashCode 7 and index 2 give 7 * 31 + 2 = 219. Tracks in the same
                // group differ by index.
                return (long)info.trackGroup.hashCode() * 31L + (long)info.index;
        }
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
                LinearLayout row = (LinearLayout)holder.itemView;
                TextView label = (TextView)row.getChildAt(0);
                ImageView check = (ImageView)row.getChildAt(1);
                label.setText((CharSequence)this.items.get(position));
                byte visibility;
                // 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the icon's 48-pixel
                // slot, so labels stay aligned across rows.
                if (position == this.selectedIndex) {
                    visibility = 0;
                } else {
                    visibility = 4;
                }

                check.setVisibility(visibility);
                row.setOnClickListener(new DeleteFavoriteAction(this, position, this.recyclerView, 6));
                break;
            default:
                LinearLayout trackRow = (LinearLayout)holder.itemView;
                TextView trackLabel = (TextView)trackRow.getChildAt(0);
                ImageView trackCheck = (ImageView)trackRow.getChildAt(1);
                TrackGroupInfo info = (TrackGroupInfo)this.items.get(position);
                Format format = info.trackGroup.getFormat(info.index);
                VideoPlayerActivity_TV activity = this.activity;
                ArrayList parts = new ArrayList();
                // The label is built from up to four parts joined by " • ": the name or
                // upper-cased language, the codec or MIME type, the channel count and the sample
                // rate. Example: no label, language "en", codecs "mp4a.40.2", 2 channels and 48000
                // Hz give "EN • mp4a.40.2 • 2ch • 48000Hz".
                if (!TextUtils.isEmpty(format.label)) {
                    parts.add(format.label);
                } else if (!TextUtils.isEmpty(format.language)) {
                    parts.add(format.language.toUpperCase(Locale.ROOT));
                }

                if (!TextUtils.isEmpty(format.codecs)) {
                    parts.add(format.codecs);
                } else if (!TextUtils.isEmpty(format.sampleMimeType)) {
                    parts.add(format.sampleMimeType);
                }

                // Counts and rates of zero or below, including Format.NO_VALUE (-1), are left out.
                if (format.channelCount > 0) {
                    parts.add(format.channelCount + "ch");
                }

                if (format.sampleRate > 0) {
                    parts.add(format.sampleRate + "Hz");
                }

                String description;
                if (parts.isEmpty()) {
                    // When no field is usable, the row falls back to the generic audio-tracks
                    // string.
                    description = activity.getString(R.string.dialog_pistes_audio);
                } else {
                    description = TextUtils.join(" • ", parts);
                }

                String suffix = "";
                int support = info.support;
                // Support values 3, 1 and 0 add a suffix; 4 and any other value add nothing.
                if (support == 3) {
                    suffix = " (exceeds device capabilities)";
                } else if (support == 1) {
                    suffix = " (passthrough only)";
                } else if (support == 0) {
                    suffix = " (unsupported)";
                }

                StringBuilder text = new StringBuilder();
                text.append(description);
                text.append(suffix);
                trackLabel.setText(text.toString());
                boolean selected = true;
                boolean selectable;
                // Support 4 and 3 are always selectable, 1 only when the activity's
                // passthroughEnabled is set, and every other value never. Unselectable rows are
                // drawn at half opacity but still get a click listener, which is told whether the
                // row is selectable.
                if (support == 1) {
                    selectable = activity.passthroughEnabled;
                } else {
                    if (support != 4 && support != 3) {
                        selectable = false;
                    } else {
                        selectable = true;
                    }
                }

                float alpha;
                if (selectable) {
                    alpha = 1.0F;
                } else {
                    alpha = 0.5F;
                }

                trackRow.setAlpha(alpha);
                if (position != this.selectedIndex) {
                    selected = false;
                }

                int checkVisibility;
                if (selected) {
                    checkVisibility = 0;
                } else {
                    checkVisibility = 4;
                }

                trackCheck.setVisibility(checkVisibility);
                trackRow.setOnClickListener(new AudioTrackClickListener(this, selectable, position, info, this.recyclerView));
        }

    }

    /**
     * Both modes build identical rows; viewType is ignored.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                LinearLayout row = new LinearLayout(parent.getContext());
                VideoPlayerActivity_TV activity = this.activity;
                VideoPlayerActivity_TV.styleTrackRow(activity, row);
                TextView label = new TextView(parent.getContext());
                // -1 is opaque white. setTextSize sets 16 sp before applyScaledTextSizeFromConfig
                // runs.
                label.setTextColor(-1);
                label.setTextSize(16.0F);
                AppUtils.applyScaledTextSizeFromConfig(label, AppUtils.getUiTextSize(parent.getContext()), 3);
                AppUtils.applyFontFamily(label);
                // Label and icon are made unfocusable so they do not take D-pad focus from the
                // row, whose click listener is set in onBindViewHolder.
                label.setFocusable(false);
                label.setFocusableInTouchMode(false);
                ImageView check = new ImageView(parent.getContext());
                check.setImageResource(R.drawable.ic_check);
                activity.styleCheckIcon(check);
                check.setAlpha(0.85F);
                check.setFocusable(false);
                check.setFocusableInTouchMode(false);
                // Width 0 with weight 1 gives the label all the space left after the fixed 48 by
                // 48 pixel icon; -2 is WRAP_CONTENT height.
                row.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0F));
                row.addView(check, new LinearLayout.LayoutParams(48, 48));
                return new PlainViewHolder(row);
            default:
                LinearLayout trackRow = new LinearLayout(parent.getContext());
                VideoPlayerActivity_TV trackActivity = this.activity;
                VideoPlayerActivity_TV.styleTrackRow(trackActivity, trackRow);
                TextView trackLabel = new TextView(parent.getContext());
                trackLabel.setTextColor(-1);
                trackLabel.setTextSize(16.0F);
                AppUtils.applyScaledTextSizeFromConfig(trackLabel, AppUtils.getUiTextSize(parent.getContext()), 3);
                AppUtils.applyFontFamily(trackLabel);
                trackLabel.setFocusable(false);
                trackLabel.setFocusableInTouchMode(false);
                ImageView trackCheck = new ImageView(parent.getContext());
                trackCheck.setImageResource(R.drawable.ic_check);
                trackActivity.styleCheckIcon(trackCheck);
                trackCheck.setAlpha(0.85F);
                trackCheck.setFocusable(false);
                trackCheck.setFocusableInTouchMode(false);
                trackRow.addView(trackLabel, new LinearLayout.LayoutParams(0, -2, 1.0F));
                trackRow.addView(trackCheck, new LinearLayout.LayoutParams(48, 48));
                return new PlainViewHolder(trackRow);
        }
    }
}
