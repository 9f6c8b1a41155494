/*
 * Runs one of two jobs chosen by the constructor. Kind 0 saves one GroupVisibilityEntity per entry
 * for the fragment's lastRequestId and sends a local visibility-change broadcast. It then hands
 * the UI follow-up to the UI thread through the activity or the root view, or clears isLoading
 * when neither exists. Kind 1 updates SerieDetailsActivity's start/resume button unless the
 * activity is closing or its episodes by season are already filled. The fields host, item, target,
 * state and force hold different values for each kind.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.async.callbacks.ActionRunnable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.Map;

public final class VisibilityUpdateTask implements Runnable {
    public final int kind;
    public final Object host;
    public final Object item;
    public final boolean state;
    public final Object target;
    /**
     * For kind 0, whether the UI follow-up shows a toast. For kind 1, the finished flag that
     * decides whether a null episode still updates the button.
     */
    public final boolean force;

    public VisibilityUpdateTask(GroupVisibilityListFragment fragment, ArrayList entries, boolean enabled, Context context, boolean showToast) {
        this.kind = 0;
        this.host = fragment;
        this.item = entries;
        this.state = enabled;
        this.target = context;
        this.force = showToast;
    }

    public VisibilityUpdateTask(SerieDetailsActivity serieDetailsActivity, EpisodeEntity start, Button resumeBtn, boolean localHasProgress, boolean finished) {
        this.kind = 1;
        this.host = serieDetailsActivity;
        this.item = start;
        this.target = resumeBtn;
        this.state = localHasProgress;
        this.force = finished;
    }

    @Override
    public final void run() {
        boolean showToast = this.force;
        switch (this.kind) {
            case 0: {
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) this.host;
                ArrayList entries = (ArrayList) this.item;
                Context context = (Context) this.target;
                boolean enabled = this.state;
                try {
                    // Each RecordHolder's timestamp goes into an entity together with
                    // lastRequestId and the enabled flag.
                    ArrayList<GroupVisibilityEntity> visibilityEntities = new ArrayList<>(entries.size());
                    for (Object entry : entries) {
                        RecordHolder record = (RecordHolder) entry;
                        visibilityEntities.add(new GroupVisibilityEntity(fragment.lastRequestId, record.timestamp, enabled));
                    }
                    // An empty entry list skips the database call but still broadcasts and runs
                    // the UI follow-up.
                    if (!visibilityEntities.isEmpty()) {
                        fragment.visibilityDao.saveAll(visibilityEntities);
                    }
                    Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED");
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                    // With an attached fragment the UI task runs on the activity's UI thread;
                    // otherwise it is posted on the root view. With neither, isLoading is cleared
                    // directly so it does not stay set.
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new VisibilityUiTask(fragment, showToast, 0));
                        return;
                    }
                    View rootView = fragment.getView();
                    if (rootView != null) {
                        rootView.post(new VisibilityUiTask(fragment, showToast, 0));
                        return;
                    }
                    fragment.isLoading = false;
                    return;
                } catch (Exception exception) {
                    Log.e("GroupVisibilityListFrag", "Erreur lors du changement global de visibilit\u00e9", exception);
                    if (fragment.getActivity() != null) {
                        // On failure, a present activity gets ActionRunnable kind 11 instead, and
                        // the root-view fallback posts VisibilityUiTask kind 1.
                        fragment.getActivity().runOnUiThread(new ActionRunnable(fragment, context, showToast, 11));
                        return;
                    }
                    View rootView = fragment.getView();
                    if (rootView != null) {
                        rootView.post(new VisibilityUiTask(fragment, showToast, 1));
                        return;
                    }
                    fragment.isLoading = false;
                    return;
                }
            }
            default: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.host;
                // Nothing is done once the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                Map episodesBySeason = activity.episodesBySeason;
                // A non-empty episodesBySeason ends the task without touching the button.
                if (episodesBySeason != null && !episodesBySeason.isEmpty()) return;
                EpisodeEntity episode = (EpisodeEntity) this.item;
                Button button = (Button) this.target;
                if (episode != null) {
                    activity.updateStartResumeButtonUi(button, episode, this.state);
                    return;
                }
                // With no episode, the button is updated with null and false only when finished is
                // true. For example, a null episode with finished false leaves the button
                // unchanged.
                if (!showToast) return;
                activity.updateStartResumeButtonUi(button, null, false);
                return;
            }
        }
    }
}
