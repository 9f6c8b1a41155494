/*
 * Applies one finished background result to the screen that asked for it; which work it does
 * depends on the constructor that built it. Kind 0 binds EPG assignment search candidates into the
 * editor fragment and may auto-apply the best one. Kind 1 merges one page of global search results
 * into a section buffer and updates that section's paging state. Kind 2 installs a loaded channel
 * list into the TV player activity and selects a row. The shared fields carry a different meaning
 * for each kind.
 */
package app.epg;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.content.MediaRecord;
import app.helpers.LayoutInflaterHelper;
import app.util.AppUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResultUpdateTask implements Runnable {
    public final int kind;
    public final Object target; // Fragment, Activity
    public final int page; // or index, mediaTab
    public final Serializable payload; // ArrayList, MediaTab
    public final Object query; // String, List
    public final long groupId; // req, databaseMs, selectedGroupId
    public final boolean flag; // append, openTopResultWhenWanted

    /**
     * Kind 0: reqId is checked against the editor's searchSeq, and databaseMs is used only for
     * slow-search logging.
     */
    public ResultUpdateTask(EpgChannelAssignmentEditorFragment target, int reqId, ArrayList appended, String query, long databaseMs, boolean openTopResultWhenWanted) {
        this.kind = 0;
        this.target = target;
        this.page = reqId;
        this.payload = appended;
        this.query = query;
        this.groupId = databaseMs;
        this.flag = openTopResultWhenWanted;
    }

    /**
     * Kind 1: group is the index of the page just loaded, and append together with page 0 marks a
     * fresh load.
     */
    public ResultUpdateTask(GlobalSearchActivity target, long req, MediaTab mediaTab, int group, List unique, boolean append) {
        this.kind = 1;
        this.target = target;
        this.groupId = req;
        this.payload = mediaTab;
        this.page = group;
        this.query = unique;
        this.flag = append;
    }

    /**
     * Kind 2: selectedInListe is -1 when the playing channel is not in the list.
     */
    public ResultUpdateTask(VideoPlayerActivity_TV target, String selectedGroupName, boolean customSelected, long selectedGroupId, ArrayList liste, int selectedInListe, long reload, long queryMs) {
        this.kind = 2;
        this.target = target;
        this.query = selectedGroupName;
        this.flag = customSelected;
        this.groupId = selectedGroupId;
        this.payload = liste;
        this.page = selectedInListe;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment) this.target;
                int reqId = this.page;
                // A stale search result is dropped: only the reply whose id still matches the
                // editor's current searchSeq is bound.
                if (reqId != editor.searchSeq) {
                    return;
                }
                editor.setAutoCandidatesLoading(false);
                // Bind time covers the refill, the render and storing the query, measured on the
                // elapsed-realtime clock.
                long bindStartedAt = SystemClock.elapsedRealtime();
                ArrayList<MediaRecord> unique = editor.candidates;
                // candidates is refilled in place, so any other holder of that list sees the new
                // contents.
                unique.clear();
                unique.addAll((ArrayList) this.payload);
                editor.renderAutoCandidates(unique);
                String query = (String) this.query;
                editor.lastCandidateQuery = query;
                long bindMs = SystemClock.elapsedRealtime() - bindStartedAt;
                long databaseMs = this.groupId;
                // Logged only when the database took over 300 ms or the bind took over 120 ms.
                if (databaseMs > 300L || bindMs > 120L) {
                    Log.d("EpgAssignEditor", LayoutInflaterHelper.prefixedBuilder(databaseMs, "search candidates perf db=", "ms bind=")
                            .append(bindMs).append("ms query=\"").append(query).append("\" size=").append(unique.size()).toString());
                }
                // Picks the candidate that has a non-empty cleaned title and the highest
                // pageIndex, breaking ties by the higher pageCount; on an exact tie the first one
                // seen wins. For example, (page 2, count 5) beats both (2, 3) and (1, 9).
                if (this.flag) {
                    MediaRecord bestRecord = null;
                    if (unique != null && !unique.isEmpty()) {
                        for (MediaRecord item : unique) {
                            String cleanValue = item != null ? AppUtils.cleanValue(item.title) : null;
                            if (TextUtils.isEmpty(cleanValue)) {
                                continue;
                            }
                            if (bestRecord != null) {
                                int candidatePage = item.pageIndex;
                                int currentPage = bestRecord.pageIndex;
                                // An item replaces the best only with a strictly greater page, or
                                // with an equal page and a strictly greater count.
                                if (candidatePage <= currentPage && (candidatePage != currentPage || item.pageCount <= bestRecord.pageCount)) {
                                    continue;
                                }
                            }
                            bestRecord = item;
                        }
                    }
                    // When no candidate has a usable title, a short toast is shown and nothing is
                    // applied.
                    if (bestRecord == null) {
                        AppUtils.makeCustomToast(editor.requireContext(), editor.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate), 0).show();
                        return;
                    } else {
                        editor.applyAutoCandidate(bestRecord, false);
                        return;
                    }
                }
                return;
            }
            case 1: {
                GlobalSearchActivity activity = (GlobalSearchActivity) this.target;
                long req = this.groupId;
                MediaTab mediaTab = (MediaTab) this.payload;
                int group = this.page;
                List unique2 = (List) this.query;
                boolean append2 = this.flag;
                // The page is dropped if a newer request has started or the activity has left
                // all-sections mode.
                if (!activity.isLatestRequest(req) || !activity.allMode) {
                    return;
                }
                ItemBuffer buffer = (ItemBuffer) activity.sectionResults.get(mediaTab);
                // A tab with no buffer in sectionResults is ignored.
                if (buffer != null) {
                    // The first page of a fresh load clears the section's loading mark, holding a
                    // lock on the set while it does so.
                    if (append2 && group == 0) {
                        synchronized (activity.loadingSections) {
                            activity.loadingSections.remove(mediaTab);
                        }
                    }
                    if (append2 && group == 0) {
                        // The first page replaces the buffer; later pages append, and an empty
                        // later page adds nothing.
                        buffer.buffer.clear();
                        buffer.buffer.addAll(unique2);
                    } else if (!unique2.isEmpty()) {
                        buffer.buffer.addAll(unique2);
                    }
                    if (!unique2.isEmpty()) {
                        // position becomes the next page to request, so loading page 0 gives 1. An
                        // empty page leaves position unchanged.
                        buffer.position = Math.max(0, group + 1);
                    }
                    buffer.done = false;
                    int bufferSize = buffer.buffer.size();
                    // The expected total is raised so it is never below the number of items
                    // already held.
                    if (bufferSize > buffer.capacity) {
                        buffer.capacity = Math.max(0, bufferSize);
                    }
                    // More pages are expected only when this page was full (25 items) and any
                    // larger known total has not yet been reached. With capacity 100 and 50 held,
                    // 25 new items keep the section active, while 10 new items stop it.
                    if (buffer.capacity > bufferSize) {
                        buffer.isActive = (unique2.isEmpty() || unique2.size() < 25 || bufferSize >= buffer.capacity) ? false : true;
                    } else {
                        buffer.isActive = (unique2.isEmpty() || unique2.size() < 25) ? false : true;
                    }
                    // Once paging stops short of the expected total, the total is cut to the
                    // actual count; for example, capacity 100 with 60 held becomes 60.
                    if (!buffer.isActive && bufferSize < buffer.capacity) {
                        Log.d("GlobalSearchActivity", "Ajustement total section " + mediaTab + ": " + buffer.capacity + " -> " + buffer.buffer.size());
                        buffer.capacity = Math.max(0, buffer.buffer.size());
                    }
                    if (activity.groupAdapter != null) {
                        activity.groupAdapter.refreshSection(mediaTab);
                    }
                    activity.updateResultsVisibility();
                    return;
                }
                return;
            }
            default: {
                VideoPlayerActivity_TV activity2 = (VideoPlayerActivity_TV) this.target;
                // The group panel is closed before the new list is installed.
                activity2.setPanelState(activity2.groupPanel, false, 1);
                activity2.selectedGroupName = (String) this.query;
                activity2.customGroupSelected = this.flag;
                long selectedGroupId = activity2.selectedGroupId = this.groupId;
                // The key set is rebuilt from scratch, skipping null channels.
                activity2.groupChannelKeys.clear();
                ArrayList<ChaineTVEntity> liste = (ArrayList) this.payload;
                Iterator<ChaineTVEntity> it = liste.iterator();
                while (it.hasNext()) {
                    ChaineTVEntity channel = it.next();
                    if (channel != null) {
                        activity2.groupChannelKeys.add(VideoPlayerActivity_TV.channelKey(channel));
                    }
                }
                int selectedInListe = this.page;
                if (activity2.channelAdapter != null) {
                    activity2.channelAdapter.submitList((List) liste);
                    ((ChannelNavAdapter) activity2.channelAdapter).selectedItemId = selectedGroupId;
                    // Passing -1 leaves no channel row selected.
                    if (selectedInListe != -1) {
                        ((ChannelNavAdapter) activity2.channelAdapter).setSelectedPosition(selectedInListe, true);
                    } else {
                        ((ChannelNavAdapter) activity2.channelAdapter).setSelectedPosition(-1, true);
                    }
                }
                if (activity2.channelList != null) {
                    // The scroll target is the playing channel if present, else row 0, or no
                    // target for an empty list. For example, selectedInListe -1 with 8 channels
                    // gives row 0.
                    int position = 0;
                    if (selectedInListe != -1) {
                        position = selectedInListe;
                    } else if (liste.isEmpty()) {
                        position = -1;
                    }
                    if (position != -1) {
                        // Posted to the list so VideoPlayerRunnable kind 11 handles the row after
                        // the list's pending work.
                        activity2.channelList.post(new VideoPlayerRunnable(activity2, position, 11));
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
