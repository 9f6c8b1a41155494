/*
 * A runnable with four jobs for an EPG channel-assignment list, picked by kind. Kind 0 focuses and
 * reveals the search field, 1 loads the data for the list, 2 reports a load failure, and any other
 * kind focuses the selected group tab. Kind 1 gathers channel overviews, the playlist's channels
 * and per-group counts, then hands all three to the UI thread. If it fails, it schedules another
 * instance with kind 2 on the UI thread instead. Every hand-off checks isAdded first, because
 * requireActivity throws once the fragment is detached.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EpgAssignmentTask3 implements Runnable {
    public final int kind;
    public final EpgChannelAssignmentListFragment fragment;

    public EpgAssignmentTask3(EpgChannelAssignmentListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {

        EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = this.fragment;
        switch (this.kind) {
            case 0:
                epgChannelAssignmentListFragment.searchInput.requestFocus();
                // The whole field is scrolled into view once it is shown.
                epgChannelAssignmentListFragment.searchInput.requestRectangleOnScreen(new android.graphics.Rect(0, 0, epgChannelAssignmentListFragment.searchInput.getWidth(), epgChannelAssignmentListFragment.searchInput.getHeight()), false);
                break;
            case 1:
                EpgChannelAssignmentListFragment loader = this.fragment;
                loader.getClass();
                try {
                    // A failure here, unlike the database reads below, is not caught locally and
                    // sends control to the error branch at the end.
                    ArrayList epgChannels = loader.cacheHelper.getChannelOverviews(loader.userId, loader.playlistId, loader.legacyEpgUrl);
                    Context context = loader.appContext;
                    ArrayList dbChannels;
                    // Without a context the channel list is empty rather than failing the whole
                    // load.
                    if (context == null) {
                        dbChannels = new ArrayList<>();
                    } else {
                        try {
                            AppDatabase database = AppDatabase.getInstance(context);
                            ArrayList liveChannels = database.groupDao().listByType(loader.playlistId, "LIVE");
                            // Fall back to every channel of the playlist when none is typed LIVE
                            dbChannels = !liveChannels.isEmpty() ? liveChannels : database.groupDao().listForPlaylist(loader.playlistId);
                        } catch (Exception e) {
                            // Database errors are swallowed and give an empty channel list.
                            dbChannels = new ArrayList<>();
                        }
                    }
                    Context countContext = loader.appContext;
                    Map groupCounts;
                    // The labelled block lets a non-null result skip the empty-map fallback; a
                    // null result or any exception falls through to it.
                    loadCounts: {
                        if (countContext == null) {
                            groupCounts = new HashMap<>();
                        } else {
                            try {
                                AppDatabase database = AppDatabase.getInstance(countContext);
                                ConcurrentHashMap cache = GroupCountCache.INSTANCE.getCounts();
                                groupCounts = GroupCountCache.INSTANCE.computeCounts(loader.userId, loader.playlistId, database);
                                if (groupCounts != null) {
                                    break loadCounts;
                                }
                            } catch (Exception e) {
                            }
                            groupCounts = new HashMap<>();
                        }
                    }
                    androidx.media3.exoplayer.audio.i_2 uiUpdate = new androidx.media3.exoplayer.audio.i_2(7, loader, epgChannels, dbChannels, groupCounts);
                    // The UI update is posted only while the fragment is attached; otherwise the
                    // loaded results are dropped.
                    if (loader.isAdded()) {
                        loader.requireActivity().runOnUiThread(new ActionRunnable(loader, uiUpdate, 15));
                    }
                } catch (Exception e) {
                    // Kind 2 turns off the loading state and shows a long error toast.
                    EpgAssignmentTask3 errorTask = new EpgAssignmentTask3(loader, 2);
                    if (loader.isAdded()) {
                        loader.requireActivity().runOnUiThread(new ActionRunnable(loader, errorTask, 15));
                    }
                }
                break;
            case 2:
                epgChannelAssignmentListFragment.setLoading(false);
                AppUtils.makeCustomToast(epgChannelAssignmentListFragment.requireContext(), epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_loading_error), 1).show();
                break;
            default:
                // The tab strip is taken as the first child of groupTabs. The selected index must
                // be non-negative and within that strip's child count, so no selection (-1) or an
                // unexpected layout does nothing.
                int selectedTabPosition = epgChannelAssignmentListFragment.groupTabs.getSelectedTabPosition();
                if (selectedTabPosition >= 0) {
                    View childAt = epgChannelAssignmentListFragment.groupTabs.getChildAt(0);
                    if (childAt instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) childAt;
                        if (selectedTabPosition < viewGroup.getChildCount()) {
                            View tabView = viewGroup.getChildAt(selectedTabPosition);
                            if (tabView != null) {
                                tabView.requestFocus();
                            }
                            break;
                        }
                    }
                }
                break;
        }
    }
}
