/*
 * Handles clicks on three kinds of list rows, and owner, target and extra hold different objects
 * for each kind. Kind 0 selects a season in a SeasonAdapter, collapsing the old one and loading
 * its episodes. Kind 1 applies a subtitle choice to the player of the adapter's activity. Kind 2
 * records a card's section and row positions in its fragment, then opens, refuses or loads the
 * card. Kinds 0 and 1 keep the selected row in the adapter and ask it to redraw the old and new
 * rows.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import com.google.common.collect.ImmutableList;
import app.zalririx.ChannelEntry;
import app.zalririx.ZalriRixCardHolder;
import app.zalririx.SectionSource;
import app.ui.ViewPostTask;

import java.util.ArrayList;
import java.util.List;

public final class ItemClickListener
implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final int position;
    public final Object extra;

    /**
     * Used for kinds 0 and 1: owner is the adapter, target is the row holder or the track list,
     * and extra is the episode list or the list view.
     */
    public ItemClickListener(RecyclerView.Adapter adapter, int position, Object target, Object extra, int kind) {
        this.kind = kind;
        this.owner = adapter;
        this.position = position;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Builds kind 2. Target may be null, in which case positions are not recorded, but extra is
     * used without a check.
     */
    public ItemClickListener(int position, FragmentResultForwarder target, FragmentResultForwarder extra, ZalriRixCardHolder cardHolder, SectionSource sectionSource) {
        this.kind = 2;
        this.owner = cardHolder;
        this.target = target;
        this.position = position;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SeasonAdapter adapter = (SeasonAdapter) this.owner;
                int previousSeason = adapter.selectedSeason;
                int position = this.position;
                // -1 means no season was selected, and re-clicking the selected season skips the
                // collapse. Seasons are keys, so indexOfSeason maps the old one to its row, or
                // returns -1 when it is gone. Example: with season 2 selected, clicking 5 stores
                // false for 2, redraws its row, then selects 5.
                if (previousSeason != -1 && previousSeason != position) {
                    adapter.expandedSeasons.put(previousSeason, Boolean.FALSE);
                    int previousIndex = adapter.indexOfSeason(previousSeason);
                    if (previousIndex != -1) {
                        adapter.notifyItemChanged(previousIndex);
                    }
                }
                adapter.selectedSeason = position;
                ChannelViewHolder holder = (ChannelViewHolder) this.target;
                // The clicked row is marked selected at once. A binding position of -1 means the
                // holder is unbound, and then no rebind is requested.
                holder.itemView.setSelected(true);
                holder.itemView.setActivated(true);
                TextView titleView = holder.titleView;
                titleView.setSelected(true);
                titleView.setActivated(true);
                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    adapter.notifyItemChanged(bindingAdapterPosition);
                }
                List episodes = (List) this.extra;
                // An empty or null episode list hides the episode pane.
                if (episodes != null && !episodes.isEmpty()) {
                    // When the episodes view is not in the activity's layout, a non-empty list is
                    // not passed to the adapter at all.
                    RecyclerView episodesView = (RecyclerView) adapter.activity.findViewById(R.id.rvEpisodes);
                    if (episodesView != null) {
                        adapter.updateEpisodes(position, episodes);
                        episodesView.post(new ViewPostTask(episodesView, 12));
                    }
                } else {
                    adapter.updateEpisodes(position, episodes);
                }
                // The listener hears of the selection only after the adapter's selection and
                // episode data are updated.
                SeasonSelectedHandler listener = adapter.seasonSelectedListener;
                if (listener != null) {
                    listener.onSeasonSelected(position);
                }
                return;
            }
            case 1: {
                SubtitleTrackAdapter adapter = (SubtitleTrackAdapter) this.owner;
                int previousIndex = adapter.selectedIndex;
                int position = this.position;
                VideoPlayerActivity_TV activity = adapter.activity;
                // Row 0 is the off row and track rows are shifted by one, so row 3 reads track 2.
                // A track whose support level is neither 3 nor 4 only shows a toast and returns
                // before any state changes.
                if (position > 0) {
                    int support = ((TrackGroupInfo) ((ArrayList) this.target).get(position - 1)).support;
                    if (support != 4 && support != 3) {
                        Toast.makeText(activity, activity.getString(R.string.toast_subtitles_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                adapter.selectedIndex = position;
                // Overrides of the text type are cleared on both paths, so an earlier track choice
                // cannot outlive the new one.
                TrackSelectionParameters.Builder builder = activity.player.getTrackSelectionParameters().buildUpon();
                // track type 3 is the text track type
                builder.clearOverridesOfType(3);
                if (position == 0) {
                    builder.setTrackTypeDisabled(3, true);
                    activity.player.setTrackSelectionParameters(builder.build());
                    activity.subtitlesDisabled = true;
                    activity.subtitleLanguage = null;
                    activity.subtitleLabel = null;
                    activity.subtitleMimeType = null;
                    activity.updateSubtitleState(false);
                } else {
                    TrackGroupInfo option = (TrackGroupInfo) adapter.tracks.get(position - 1);
                    int support = option.support;
                    if (support == 4 || support == 3) {
                        TrackGroup trackGroup = option.trackGroup;
                        int index = option.index;
                        Format format = trackGroup.getFormat(index);
                        builder.setTrackTypeDisabled(3, false);
                        builder.setOverrideForType(new TrackSelectionOverride(trackGroup, ImmutableList.of(Integer.valueOf(index))));
                        // An empty string, not null, is passed when the format has no language.
                        // The role flags 192 combine Media3's subtitle (128) and caption (64)
                        // flags.
                        builder.setPreferredTextLanguage(!TextUtils.isEmpty(format.language) ? format.language : "");
                        builder.setPreferredTextRoleFlags(192);
                        activity.player.setTrackSelectionParameters(builder.build());
                        activity.subtitlesDisabled = false;
                        activity.subtitleLanguage = format.language;
                        activity.subtitleLabel = format.label;
                        activity.subtitleMimeType = format.sampleMimeType;
                        activity.updateSubtitleState(true);
                        activity.refreshSubtitles();
                    }
                }
                // The old row is redrawn only when it differs, so a repeated choice notifies its
                // row just once.
                if (previousIndex != position) {
                    adapter.notifyItemChanged(previousIndex);
                }
                adapter.notifyItemChanged(position);
                View listView = (RecyclerView) this.extra;
                listView.post(new AdapterViewRunnable(adapter, listView, 7));
                return;
            }
            default: {
                ZalriRixCardHolder cardHolder = (ZalriRixCardHolder) this.owner;
                ChannelEntry card = cardHolder.card;
                if (card != null) {
                    FragmentResultForwarder selectionHolder = (FragmentResultForwarder) this.target;
                    if (selectionHolder != null) {
                        // Positions are saved only when both the section position and the holder's
                        // bound position are non-negative; an unbound holder reports -1.
                        int bindingAdapterPosition = cardHolder.getBindingAdapterPosition();
                        if (bindingAdapterPosition != -1) {
                            int position = this.position;
                            if (position != -1) {
                                ZalriRixFragment fragment = selectionHolder.fragment;
                                if (position >= 0 && bindingAdapterPosition >= 0) {
                                    fragment.selectedSectionPosition = position;
                                    fragment.selectedCardPosition = bindingAdapterPosition;
                                }
                            }
                        }
                    }
                    ZalriRixFragment fragment = ((FragmentResultForwarder) this.extra).fragment;
                    // The navigating flag is raised before any branch, even when only the
                    // unavailable dialog follows. A card that is neither available nor missing is
                    // loaded first, with opening as the completion step.
                    fragment.navigating = true;
                    if (card.available) {
                        fragment.openCardOrChooser(card);
                    } else if (card.missing) {
                        fragment.showUnavailableDialog(card);
                    } else {
                        fragment.startPlaybackLoad(card, () -> fragment.openCardOrChooser(card));
                    }
                }
                return;
            }
        }
    }
}
