package com.google.firebase.firestore.local;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import app.epg.GroupNavigatorAdapter;
import app.onboarding.tasks.M3uLoadTask;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Lambdas of the app merged under one class; kind picks the behaviour.
public final class t_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int index;
    public final int kind;

    // Kinds 3, 4, 5, 8 and 10: owner, two values, a position.
    public t_2(Object a, Object b, Object c, int index, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.index = index;
        this.kind = kind;
    }

    // Kind 7: series screen, parsed episodes, series id, refresh map (or null).
    public t_2(Object a, Object b, int index, Object c, int kind) {
        this(a, b, c, index, kind);
    }

    // Kind 1: scroll a dialog list to the selected row.
    public t_2(int index, Object items, Object layoutManager, Object list) {
        this(items, layoutManager, list, index, 1);
    }

    // Kind 2: settings groups loaded for the refresh with this token.
    public t_2(Object fragment, int token, Object movieGroups, Object serieGroups) {
        this(fragment, movieGroups, serieGroups, token, 2);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                List items = (List) a;
                LinearLayoutManager layoutManager = (LinearLayoutManager) b;
                RecyclerView list = (RecyclerView) c;
                // The selected row is brought to the top and focused; an unknown selection
                // focuses the first row.
                int position = index >= 0 && index < items.size() ? index : 0;
                layoutManager.scrollToPositionWithOffset(position, 0);
                View row = layoutManager.findViewByPosition(position);
                if (row != null) {
                    row.requestFocus();
                } else {
                    list.requestFocus();
                }
                return;
            }
            case 2: {
                ZalriRixSettingsFragment fragment = (ZalriRixSettingsFragment) a;
                // A result from an older refresh is dropped, as is one arriving after detach.
                if (index != fragment.refreshToken || !fragment.isAdded()) {
                    return;
                }
                fragment.movieGroups = (List<GroupEntity>) b;
                fragment.tvGroups = (List<GroupEntity>) c;
                fragment.updateUi();
                return;
            }
            case 3: {
                FilmsActivity activity = (FilmsActivity) a;
                // The details are shown only if the filter the fetch began under still applies.
                if (activity.matchesFilter((String) b)) {
                    activity.showSerieDetails((SerieEntity) c);
                }
                return;
            }
            case 4: {
                FilmsActivity activity = (FilmsActivity) a;
                if (activity.matchesFilter((String) b)) {
                    activity.selectFilm((FilmEntity) c);
                }
                return;
            }
            case 5: {
                GroupNavigatorAdapter adapter = (GroupNavigatorAdapter) a;
                adapter.pendingCallback = null;
                VideoPlayerActivity_TV controller = adapter.playerActivity;
                // After 500 ms of steady focus the group opens as if it had been clicked.
                if (controller != null) {
                    controller.onGroupClicked(index, ((GroupEntity) b).id);
                }
                return;
            }
            case 7: {
                SerieDetailsActivity activity = (SerieDetailsActivity) a;
                List<EpisodeEntity> episodes = (List<EpisodeEntity>) b;
                try {
                    activity.database.episodeDao().insertAll(new ArrayList<>(episodes));
                } catch (Exception e) {
                    Log.e("SerieDetailsActivity", "Episodes not saved for SerieID=" + index, e);
                }
                // On a refresh the new season map reaches the screen only once it is saved.
                HashMap<Integer, List<EpisodeEntity>> refreshMap = (HashMap<Integer, List<EpisodeEntity>>) c;
                if (refreshMap != null) {
                    activity.mainHandler.post(new app.epg.SeriesLoadTask(activity, refreshMap, 1));
                }
                return;
            }
            case 8: {
                RecyclerView list = (RecyclerView) b;
                LinearLayoutManager layoutManager = (LinearLayoutManager) c;
                // Second and last try: the row, or else the list itself, takes focus.
                View row = layoutManager.findViewByPosition(index);
                if (row == null || !row.requestFocus()) {
                    list.requestFocus();
                }
                return;
            }
            default: {
                M3uLoadTask loader = (M3uLoadTask) a;
                Log.d("LoadM3UTask", "PARALLEL: Début traitement chaînes live en parallèle (" + index + ")");
                loader.processLiveChannels((JSONArray) b, (HashMap<String, GroupEntity>) c);
                Log.d("LoadM3UTask", "PARALLEL: Traitement live terminé - " + loader.channelCount + " chaînes");
                return;
            }
        }
    }
}
