/*
 * Handles results delivered through RxJava, with kind choosing the work. Kind 0 appends a loaded
 * page to a FilmsActivity section and refreshes its row, kind 1 handles a failed load for the same
 * section, and kind 2 picks the EPG program airing at a given time and fills a search result card
 * with it. The first constructor takes kind from its caller and is used for kinds 0 and 1; the
 * second always builds kind 2. Fields are reused across kinds: for kind 2, requestId holds the
 * time compared with program times and offset is passed on to loadNextProgram.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.rxjava3.functions.Consumer;
import app.util.DateUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ResultConsumer2 implements Consumer {
    public final int kind;
    public final Object target;
    public final Object state;
    /**
     * Kinds 0 and 1: request id checked by isCurrentRequest. Kind 2: the time each program's start
     * and stop are compared with.
     */
    public final long requestId;
    /**
     * Kinds 0 and 1: checked with the request by isCurrentRequest. Kind 2: passed unchanged to
     * loadNextProgram.
     */
    public final long offset;
    public final Serializable argument;

    public ResultConsumer2(FilmsActivity activity,
                           GroupScrollState section, long requestId, long offset, String requestQuery, int kind) {
        this.kind = kind;
        this.target = activity;
        this.state = section;
        this.requestId = requestId;
        this.offset = offset;
        this.argument = requestQuery;
    }


    public ResultConsumer2(SearchResultAdapter adapter, long requestId, MediaCardViewHolder mediaCardViewHolder, ChaineTVEntity channel, long offset) {
        this.kind = 2;
        this.target = adapter;
        this.requestId = requestId;
        this.state = mediaCardViewHolder;
        this.argument = channel;
        this.offset = offset;
    }


    @Override
    public final void accept(Object value) {
        Serializable argument = this.argument;
        Object state = this.state;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                List episodes = (List) value;
                FilmsActivity activity = (FilmsActivity) target;
                GroupScrollState section = (GroupScrollState) state;
                String requestQuery = (String) argument;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // exhausted is cleared first, so it is reset even when the result below turns out
                // to be stale.
                section.exhausted = false;
                // Results for a request that is no longer current are dropped here, leaving items
                // and loading unchanged.
                if (!activity.isCurrentRequest(this.requestId, this.offset, requestQuery)) return;

                // An empty page ends loading for this section.
                if (episodes.isEmpty()) {
                    section.loading = false;
                } else {
                    if (!episodes.isEmpty()) {
                        ArrayList itemsInSection = section.items;
                        itemsInSection.addAll(episodes);
                        // totalPages is set to the number of items held, not to a page count.
                        section.totalPages = itemsInSection.size();
                    }
                    // Loading stays on while the item count is below loadedPage: 40 items with
                    // loadedPage 60 keeps it true, 60 or more turns it off.
                    section.loading = section.totalPages < section.loadedPage;
                    FilmsListAdapter filmsListAdapter = activity.filmsListAdapter;
                    if (filmsListAdapter != null) {
                        long groupId = section.id;
                        // If the section's holder is bound with a group adapter, items are
                        // appended to it and the count label updated; otherwise the row is rebound
                        // with notifyItemChanged at the section's position.
                        SectionViewHolder2 holder =
                                (SectionViewHolder2) filmsListAdapter.holdersById.get(groupId);
                        FilmsAdapter group;
                        if (holder == null || (group = holder.group) == null) {
                            GroupScrollState groupScrollState =
                                    filmsListAdapter.findSectionById(groupId);
                            if (groupScrollState != null) {
                                // indexOf returns -1 when the section is no longer in the list,
                                // and then nothing is notified.
                                int index = filmsListAdapter.sections.indexOf(groupScrollState);
                                if (index >= 0) filmsListAdapter.notifyItemChanged(index);
                            }
                        } else {
                            group.addItems(episodes);
                            GroupScrollState groupScrollState =
                                    filmsListAdapter.findSectionById(groupId);
                            if (groupScrollState != null) {
                                holder.countView.setText(filmsListAdapter.activity.getString(
                                        R.string.grouped_section_count, new Object[]{groupScrollState.items.size(), groupScrollState.loadedPage}));
                            }
                            // The scroll is posted to the items view rather than run now, so it
                            // runs after the items just added are handled.
                            holder.itemsView.post(new DeferredScrollTask(holder, 0));
                        }
                        // Appending to the section the sticky header is showing clears that
                        // header.
                        if (activity.currentSection != null && section.id == activity.currentSection.getGroupId())
                            activity.clearStickyHeader();

                    }
                }
                return;
            }
            case 1: {
                Throwable error = (Throwable) value;
                FilmsActivity activity = (FilmsActivity) target;
                GroupScrollState section = (GroupScrollState) state;
                String requestQuery = (String) argument;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                section.exhausted = false;
                // Clears exhausted and checks the request, but changes no items and leaves loading
                // as it was.
                activity.isCurrentRequest(this.requestId, this.offset, requestQuery);
                return;
            }
            default: {
                List<EPGEntity> programs = (List<EPGEntity>) value;
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) target;
                MediaCardViewHolder viewHolder = (MediaCardViewHolder) state;
                ChaineTVEntity channel = (ChaineTVEntity) argument;
                long offset = this.offset;
                EPGEntity current = null;
                // The first program whose start is at or before the time and whose stop is after
                // it wins, and programs with a non-positive parsed time are skipped. With start
                // 1000 and stop 2000, a time of 1999 matches and 2000 does not.
                for (EPGEntity program : programs) {
                    long startLong = DateUtils.parseTimestamp(program.startTime);
                    long endLong = DateUtils.parseTimestamp(program.stopTime);

                    long currentTimeEpoch = this.requestId;
                    android.util.Log.d(
                            "GlobalSearchAdapter",
                            "[EPG] Test program: "
                                    + program.title
                                    + " start="
                                    + startLong
                                    + " stop="
                                    + endLong
                                    + " now="
                                    + currentTimeEpoch);
                    if (startLong > 0 && endLong > 0
                            && currentTimeEpoch >= startLong && currentTimeEpoch < endLong) {
                        current = program;
                        break;
                    }
                }
                // A found program without a title is handled like no program.
                if (current != null && current.title != null) {
                    TextView tvTitle = viewHolder.episodeView;
                    if (tvTitle != null) tvTitle.setText(current.title);
                    TextView tvYear = viewHolder.yearView;
                    if (tvYear != null) {
                        tvYear.setText(current.description != null ? current.description : "");
                    }
                    long startMillis = DateUtils.parseTimestamp(current.startTime);
                    long stopMillis = DateUtils.parseTimestamp(current.stopTime);
                    long nowEpoch = this.requestId;
                    View eyeContainer = viewHolder.runtimeView;
                    ProgressBar progressBar = viewHolder.loadingBar;
                    // The same window test as the search, so the live indicator and progress bar
                    // show only for a program airing at nowEpoch.
                    if (startMillis > 0 && stopMillis > 0 && nowEpoch >= startMillis && nowEpoch < stopMillis) {
                        if (eyeContainer != null) {
                            eyeContainer.setVisibility(View.VISIBLE);
                            android.util.Log.d(
                                    "GlobalSearchAdapter",
                                    "[LIVE] Affichage indicateur LIVE pour " + channel.getDisplayName());
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            long totalDuration = stopMillis - startMillis;
                            long elapsed = nowEpoch - startMillis;
                            if (totalDuration > 0) {
                                // Percent elapsed, multiplied before dividing to keep integer
                                // precision: start 1000, stop 5000 and now 2000 give 1000 * 100 /
                                // 4000 = 25.
                                int progress = (int)((elapsed * 100) / totalDuration);
                                progressBar.setProgress(progress);
                                android.util.Log.d(
                                        "GlobalSearchAdapter",
                                        "[PROGRESS] "
                                                + channel.getDisplayName()
                                                + " : "
                                                + progress
                                                + "%");
                            } else {
                                // A zero or negative length resets the bar to 0 instead of
                                // dividing.
                                progressBar.setProgress(0);
                                android.util.Log.d(
                                        "GlobalSearchAdapter",
                                        "[PROGRESS] Dur\u00c3\u00a9e nulle pour " + channel.getDisplayName());
                            }
                        }
                    } else {
                        if (eyeContainer != null) {
                            eyeContainer.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        android.util.Log.d(
                                "GlobalSearchAdapter",
                                "[LIVE] PAS de live pour "
                                        + channel.getDisplayName()
                                        + " (startMillis="
                                        + startMillis
                                        + ", stopMillis="
                                        + stopMillis
                                        + ", now="
                                        + nowEpoch
                                        + ")");
                    }

                    // The next program is looked up from the current program's stop time; without
                    // a current program, null is passed instead.
                    searchResultAdapter.loadNextProgram(
                            viewHolder, offset, channel.tvgId, current.stopTime);
                } else {
                    // No airing program: a placeholder title is shown, the description cleared and
                    // the live indicator and bar hidden.
                    TextView episodeView = viewHolder.episodeView;
                    if (episodeView != null)
                        episodeView.setText(R.string.no_current_program);
                    TextView yearView = viewHolder.yearView;
                    if (yearView != null) {
                        yearView.setText("");
                    }
                    View runtimeView = viewHolder.runtimeView;
                    if (runtimeView != null) {
                        runtimeView.setVisibility(View.GONE);
                    }
                    View loadingBar = viewHolder.loadingBar;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    searchResultAdapter.loadNextProgram(viewHolder, offset, channel.tvgId, null);
                }
                return;
            }
        }
    }
}
