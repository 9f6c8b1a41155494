/*
 * Runs one of several deferred actions, picked by kind, against the activity or fragment held in
 * target, using the id, flag and payload slots, whose meaning depends on kind. Each typed
 * constructor fixes its kind (0, 1, 4 or 6); kinds 2, 3 and 5 can only come from the generic
 * BaseActivity constructor, whose caller chooses the kind. run() casts target and payload to the
 * types its kind expects, so a kind paired with the wrong target type fails with a
 * ClassCastException. Kinds 2 and 4 query the database and hand their result to the UI thread with
 * runOnUiThread, while kinds 1, 3 and 5 change views and adapters directly.
 */
package app.epg;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.sorting.ActivityComparator;
import app.util.AppUtils;

import text.StringFormatter;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 5 each have a case, and any other value falls to
     * the default, which treats target as a VideoPlayerActivity_TV.
     */
    public final int kind;
    public final Object target;
    /**
     * Per kind: compared with lastPostTime (0), a group id (1, 4), the user id for the playlist
     * query (2), a request id (3, 6), or a start position (5).
     */
    public final long id;
    /**
     * Per kind: whether to check lastPostTime (0), rename success (1), whether to shut down the
     * executor in payload (2), initial batch (3), passed on to FragmentUpdateTask (4), resume
     * requested (5), or stored as resolvedFlag (6).
     */
    public final boolean flag;
    public final Object payload;

    /**
     * The caller must pass a target and payload that match the casts run() makes for the chosen
     * kind.
     */
    public DispatchRunnable2(
            BaseActivity activity, long id, boolean flag, Object payload, int kind) {
        this.kind = kind;
        this.target = activity;
        this.id = id;
        this.flag = flag;
        this.payload = payload;
    }

    public DispatchRunnable2(
            FilmsActivity activity, Runnable runnable, boolean flag, long id) {
        this.kind = 0;
        this.target = activity;
        this.payload = runnable;
        this.flag = flag;
        this.id = id;
    }

    public DispatchRunnable2(
            FilmsActivity activity, boolean flag, long id, String name) {
        this.kind = 1;
        this.target = activity;
        this.flag = flag;
        this.id = id;
        this.payload = name;
    }

    public DispatchRunnable2(
            GroupListFragment fragment, String name, long id, boolean flag) {
        this.kind = 4;
        this.target = fragment;
        this.payload = name;
        this.id = id;
        this.flag = flag;
    }

    public DispatchRunnable2(
            VideoPlayerActivity_TV activity, long id, String value, boolean flag) {
        this.kind = 6;
        this.target = activity;
        this.id = id;
        this.payload = value;
        this.flag = flag;
    }

    @Override
    public final void run() {
        long id = this.id;
        boolean flag = this.flag;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                FilmsActivity activity = (FilmsActivity) target;
                Runnable task = (Runnable) payload;
                // A null task makes this a no-op.
                if (task == null) return;
                // With flag set, the task runs only while id still equals lastPostTime, so a later
                // post that changed lastPostTime cancels this one.
                if (flag && activity.lastPostTime.get() != id) return;
                task.run();
                return;
            }
            case 1: {
                FilmsActivity activity2 = (FilmsActivity) target;
                // On a failed rename only the error message is shown and the deferred scroll is
                // still scheduled; no list or label changes.
                if (!flag) {
                    ToastUtils.showMessage(activity2, R.string.error_erreur_lors_du_renommage, activity2, 0);
                    activity2.deferAutoScroll(id);
                    return;
                }
                final String newName = (String) payload;
                final FilmsGroupsAdapter groupAdapter = activity2.groupAdapter;
                // The adapter row is renamed in place only if the group is listed; index below 0
                // skips this, and the label, reload and broadcast steps still run.
                if (groupAdapter != null && groupAdapter.groups != null && !groupAdapter.groups.isEmpty()) {
                    int index = groupAdapter.indexOfGroupId(id);
                    if (index >= 0) {
                        GroupEntity group = (GroupEntity)groupAdapter.groups.get(index);
                        group.setCustomName(newName);
                        groupAdapter.notifyItemChanged(index);
                    }
                }
                // Renaming the group that is open also updates both labels and persists it as the
                // last group under the new name.
                if (activity2.currentGroupId == id) {
                    activity2.groupName = newName;
                    activity2.currentLabel = newName;
                    activity2.persistLastGroup(newName, activity2.contentType);
                }
                activity2.refreshAdapterFromCache();
                activity2.scrollToGroupPosition(id);
                AppUtils.makeCustomToast(activity2, activity2.getString(R.string.ui_groupe_renomm_avec_succs), Toast.LENGTH_SHORT).show();
                // Local broadcast, seen only by receivers registered in this app process.
                LocalBroadcastManager.getInstance(activity2).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
                activity2.deferAutoScroll(id);
                return;
            }
            case 2: {
                long requestId = this.id;
                int state = GlobalSearchActivity.STATE_IDLE;
                GlobalSearchActivity activity3 = (GlobalSearchActivity) target;
                ArrayList list;
                try {
                    // A failing query falls back to an empty list, so the UI task still runs and
                    // the search finishes with no playlists.
                    list = activity3.database.playlistDao().getPlaylistsForUser(requestId);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
                activity3.runOnUiThread(new SearchLoadTask(activity3, requestId, list, 0));
                // shutdown() stops the executor taking new tasks but lets tasks already submitted
                // finish.
                if (flag) ((ExecutorService) payload).shutdown();
                return;
            }
            case 3: {
                int state = GlobalSearchActivity.STATE_IDLE;
                GlobalSearchActivity activity4 = (GlobalSearchActivity) target;
                // Results for a request that is no longer the latest are dropped without touching
                // the UI.
                if (activity4.isLatestRequest(id)) {
                    int maxPages = activity4.maxPages;
                    // More pages remain while maxPages is positive and currentPage has not passed
                    // it: maxPages 3 with currentPage 3 gives true, currentPage 4 gives false, and
                    // maxPages 0 always gives false.
                    boolean hasMore = maxPages > 0 && activity4.currentPage <= maxPages;
                    activity4.hasPendingResults = !hasMore;
                    activity4.searchInProgress = false;
                    activity4.resultAdapter.setLoading(false);
                    activity4.resultAdapter.hasMore = hasMore;
                    StringBuilder sb = StringFormatter.buildMessage(id, "Actor search batch done requestId=", " initial=");
                    sb.append(flag);
                    sb.append(" results=");
                    List list = (List) payload;
                    sb.append(list != null ? list.size() : 0);
                    sb.append(" nextPage=");
                    sb.append(activity4.currentPage);
                    sb.append(" totalPages=");
                    sb.append(activity4.maxPages);
                    sb.append(" hasMore=");
                    sb.append(hasMore);
                    Log.d("GlobalSearchActivity", sb.toString());
                    MutableLiveData vm = activity4.searchViewModel;
                    // The initial batch replaces the LiveData value, sorted, or shows the empty
                    // state when it has no results.
                    if (flag) {
                        activity4.setLoadingVisible(false);
                        if (list.isEmpty()) {
                            activity4.showEmptyState(activity4.getEmptyMessage());
                            return;
                        }
                        ArrayList sorted = new ArrayList<>(list);
                        sorted.sort(new ActivityComparator(activity4, 4));
                        vm.setValue(sorted);
                        activity4.resultsList.setVisibility(View.VISIBLE);
                        activity4.emptyStateContainer.setVisibility(View.GONE);
                        return;
                    }
                    // Later batches are merged with the current value and the whole list is sorted
                    // again, so earlier results keep their sorted position among the new ones.
                    if (list != null && !list.isEmpty()) {
                        ArrayList merged = new ArrayList<>();
                        List current = (List) vm.getValue();
                        if (current != null && !current.isEmpty()) {
                            merged.addAll(current);
                        }
                        merged.addAll(list);
                        merged.sort(new ActivityComparator(activity4, 4));
                        vm.setValue(merged);
                        return;
                    }
                    if (hasMore) {
                        return;
                    }
                    activity4.resultAdapter.hasMore = false;
                    return;
                }
                return;
            }
            case 4: {
                GroupListFragment fragment3 = (GroupListFragment) target;
                String name = (String) payload;
                boolean success;
                try {
                    // Both branches make the same call; a null name is passed through as null.
                    if (name == null) fragment3.db.groupDao().renameGroup(id, null);
                    else fragment3.db.groupDao().renameGroup(id, name);
                    success = true;
                } catch (Exception e) {
                    Log.e("GroupListFragment", "Erreur lors de la mise a jour du nom du groupe " + id, e);
                    success = false;
                }
                // The result is posted only while the fragment is attached, since getActivity()
                // returns null once it is detached; otherwise the outcome is dropped.
                if (fragment3.isAdded() && fragment3.getActivity() != null)
                    fragment3.getActivity().runOnUiThread(new FragmentUpdateTask(fragment3, success, id, name, flag));
                return;
            }
            case 5: {
                VideoPlayerActivity activity6 = (VideoPlayerActivity) target;
                activity6.dateTimeView.setText(activity6.buildDateTimeText());
                activity6.dateTimeView.setVisibility(View.VISIBLE);
                activity6.updateTitle(null);
                activity6.prepareState();
                StringBuilder sb2 = new StringBuilder("loadEpisodeAndPlay - StartPos Intent: ");
                sb2.append(id);
                sb2.append(", Resume Intent: ");
                ToastUtils.logAppended(sb2, flag, "VideoPlayerActivity");
                // Per-playback flags and the current URL are cleared before the new stream loads,
                // so state from the previous episode does not carry over.
                activity6.autoPlay = false;
                activity6.playbackStarted = false;
                activity6.resumeApplied = false;
                activity6.watchedFlag = false;
                activity6.subtitlesConnected = false;
                activity6.dialogShowing = false;
                activity6.errorHandled = false;
                activity6.currentVideoUrl = null;
                activity6.audioFallbackPcm = false;
                activity6.completionHandled = false;
                Handler h = activity6.handler;
                String streamUrl = (String) payload;
                // With resume requested and a positive position, the stream loads and a seek to id
                // is posted 500 ms later; otherwise playback starts from the beginning through
                // PlayerActionTask3.
                if (flag && id > 0) {
                    activity6.loadStream(streamUrl);
                    h.postDelayed(new VideoSeekRunnable(activity6, id, 1), 500);
                } else {
                    Log.d("VideoPlayerActivity", "Démarrage de la lecture depuis le début (ou pas de reprise demandée via Intent)");
                    activity6.loadStream(streamUrl);
                    h.post(new PlayerActionTask3(activity6, 1));
                }
                activity6.schedulePlaybackTracking();
                return;
            }
            default: {
                int[] table = VideoPlayerActivity_TV.LOOKUP_TABLE;
                VideoPlayerActivity_TV tv = (VideoPlayerActivity_TV) target;
                // The result is stored only if the activity is still alive and currentRequestId
                // still equals id, so answers to older requests are ignored.
                if (!tv.isFinishing() && !tv.isDestroyed() && tv.currentRequestId == id) {
                    tv.resolvedValue = (String) payload;
                    tv.resolvedFlag = flag;
                }
                return;
            }
        }
    }
}
