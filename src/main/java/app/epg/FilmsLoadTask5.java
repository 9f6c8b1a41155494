/*
 * Runs one FilmsActivity job chosen by action, first shutting down the executor it was given, if
 * any. Action 0 installs a group adapter on groupsRecycler and posts focus to the group matching
 * currentLabel, or clears the adapter when the list is empty. Action 1 reads the visible groups
 * from the database and hands them to FilmsUpdateTask on the UI thread, or reports failure through
 * FilmsActionRunnable. Actions 2 to 5 each call one activity method. Any other action fills
 * cachedListsByType with film and series groups and preloads group counts.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.epg.RecyclerPostRunnable;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public final class FilmsLoadTask5 implements Runnable {
    public final int action;
    public final FilmsActivity activity;

    /**
     * Built this way, executor stays null and run skips the shutdown step.
     */
    public FilmsLoadTask5(FilmsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /** The single-use executor that runs this task; it takes no more work once the task starts. */
    public java.util.concurrent.ExecutorService executor;

    public FilmsLoadTask5(FilmsActivity activity, java.util.concurrent.ExecutorService executor, int action) {
        this(activity, action);
        this.executor = executor;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        // A null executor is skipped; shutdown lets this task run to completion and only blocks
        // later submissions.
        if (executor != null) executor.shutdown();
        switch (action) {
            case 0: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                ArrayList arrayList = new ArrayList<>();

                if (activity.groupsRecycler != null) {
                    if (!arrayList.isEmpty()) {
                        // Groups are ordered ascending by the int that SortKeyExtractor(2)
                        // extracts from each one.
                        arrayList.sort(Comparator.comparingInt(
                                new SortKeyExtractor(2)));

                        // equalsIgnoreCase returns false for a null contentType, so a null type
                        // gets the "VOD" label, as does any value other than "series" in any
                        // letter case.
                        String string = "series".equalsIgnoreCase(activity.contentType)
                                ? "SERIE"
                                : "VOD";
                        GroupAdapter2 adapter = new GroupAdapter2(
                                activity,
                                arrayList,
                                new FilmsCallback(activity, 2),
                                string);

                        activity.groupsRecycler.setAdapter(adapter);

                        String currentLabel = activity.currentLabel;
                        int matchIndex = -1;
                        // The first group whose label equals currentLabel wins. A label is the
                        // custom name when set, otherwise the original name, and null entries are
                        // skipped. Example: currentLabel "Action" and list [null, {custom null,
                        // original "Action"}] gives matchIndex 1.
                        if (currentLabel != null) {
                            int i = 0;
                            while (i < arrayList.size()) {
                                GroupEntity group = (GroupEntity) arrayList.get(i);
                                if (group != null) {
                                    String label = group.getCustomName() != null
                                            ? group.getCustomName()
                                            : group.getOriginalName();
                                    if (currentLabel.equals(label)) {
                                        matchIndex = i;
                                        break;
                                    }
                                }
                                i++;
                            }
                        }

                        if (matchIndex != -1) {
                            // Posted to the recycler's queue, so FocusRunnable2 runs after the
                            // current message, once setAdapter above has returned.
                            activity.groupsRecycler.post(new FocusRunnable2(
                                    activity.groupsRecycler,
                                    matchIndex,
                                    1,
                                    (byte) 0));
                        } else {
                            // With no matching group, focus handling is passed to RecyclerPostRunnable
                            // action 7.
                            activity.groupsRecycler.post(new RecyclerPostRunnable(activity.groupsRecycler, 7));
                        }
                    } else {
                        // An empty list clears the adapter, so groups from an earlier load are no
                        // longer shown.
                        activity.groupsRecycler.setAdapter(null);
                    }
                }
                return;
            }

            case 1: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                try {
                    // On success, FilmsUpdateTask (action 1) receives the groups on the UI thread;
                    // any exception instead posts FilmsActionRunnable action 22.
                    AppDatabase db = AppDatabase.getInstance(activity);

                    "series".equalsIgnoreCase(activity.contentType);

                    ArrayList groups = activity.getVisibleGroups(db, activity.contentType);

                    activity.runOnUiThread(
                            new FilmsUpdateTask(activity, groups, 1));

                } catch (Exception e) {
                    activity.runOnUiThread(
                            new FilmsActionRunnable(activity, 22));
                }
                return;
            }

            case 2:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // Actions 2, 3 and 4 break out of the switch and action 5 returns; nothing follows
                // the switch, so both exits end run.
                activity.fadeToGroup("series");
                break;
            case 3:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                activity.checkFocusRestore();
                break;
            case 4:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.decelerateInterpolator;
                activity.loadInitialContent(null);
                break;
            case 5:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.decelerateInterpolator;
                activity.checkFocusRestore();
                return;
            default: {
                DecelerateInterpolator decelerateInterpolator5 = FilmsActivity.decelerateInterpolator;
                try {
                    // Films are stored before the series query runs. If the series query or the
                    // preload throws, the "films" entry stays in cachedListsByType while "series"
                    // keeps its earlier value.
                    ArrayList films = activity.getVisibleGroups(activity.database, "films");
                    HashMap lists = activity.cachedListsByType;
                    lists.put("films", films);
                    lists.put("series", activity.getVisibleGroups(activity.database, "series"));
                    activity.preloadMediaGroupCountsIfNeeded();
                } catch (Exception e) {
                    // Failures are ignored
                }
            }
        }
    }
}
