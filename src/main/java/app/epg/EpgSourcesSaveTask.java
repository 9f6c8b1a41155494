/*
 * Saves the EPG source list for the activity's user and playlist in two steps. Kind 0 switches the
 * screen into its saving state and hands a kind 1 copy of this task to the activity's background
 * executor. Kind 1 saves the sources, requests a general sync, picks the URL to report and passes
 * it with reload to runIfAlive. If any of that throws, the error is logged and an
 * EpgSourcesLoadTask of kind 1 is passed to runIfAlive instead.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import app.async.callbacks.ActionRunnable;
import app.content.FilterOptions;
import app.remotesync.SyncType;

import java.util.ArrayList;
import java.util.Iterator;

// Saves the EPG sources of EpgSourcesAdvancedActivity: kind 0 marks the screen as saving and hands the work to
// the background executor, any other kind performs the save.
public final class EpgSourcesSaveTask implements Runnable {

    public final int kind;
    public final EpgSourcesAdvancedActivity activity;
    /**
     * List of FilterOptions whose filter text holds a source URL; it is read, never modified.
     */
    public final ArrayList entries;
    /**
     * Passed unchanged to the step that runs after a successful save.
     */
    public final boolean reload;

    public EpgSourcesSaveTask(final EpgSourcesAdvancedActivity activity, final ArrayList entries, final boolean reload, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.entries = entries;
        this.reload = reload;
    }

    @Override
    public final void run() {
        final EpgSourcesAdvancedActivity activity = this.activity;
        final boolean reload = this.reload;
        switch (this.kind) {
            case 0:
                final ArrayList entries = this.entries;
                final int defaultIndex = EpgSourcesAdvancedActivity.DEFAULT_STATE;
                activity.setSavingState(true);
                // The follow-up keeps the same activity, entries and reload flag; only kind
                // changes, which selects the saving branch.
                final Runnable next = new EpgSourcesSaveTask(activity, entries, reload, 1);
                activity.backgroundExecutor.execute(next);
                break;
            default:
                final ArrayList entries2 = this.entries;
                final int defaultIndex2 = EpgSourcesAdvancedActivity.DEFAULT_STATE;
                try {
                    activity.epgRepository.saveSources(activity.userId, activity.playlistId, entries2, activity.legacyEpgUrl);
                    // Sync is requested only after saveSources returns; an exception there skips
                    // the sync.
                    activity.epgManager.requestSync(activity.userId, activity.playlistId, SyncType.GENERAL, true);
                    final String legacyUrl = activity.legacyEpgUrl;
                    // Picks the first entry that is non-null, enabled and has a non-blank filter,
                    // trimmed. Example: [disabled "a", enabled " b ", enabled "c"] gives "b".
                    final Iterator iterator = entries2.iterator();
                    String finalUrl;
                    while (true) {
                        if (!iterator.hasNext()) {
                            // No enabled source: the legacy URL is used only when the list is empty
                            finalUrl = entries2.isEmpty() && EpgSourcesAdvancedActivity.isNotBlank(legacyUrl)
                                    ? legacyUrl.trim()
                                    : null;
                            break;
                        }
                        final FilterOptions option = (FilterOptions) iterator.next();
                        if (option != null && option.enabled && EpgSourcesAdvancedActivity.isNotBlank(option.filter)) {
                            finalUrl = option.filter.trim();
                            break;
                        }
                    }
                    // finalUrl is null when no entry qualifies and either the list is not empty or
                    // the legacy URL is blank.
                    activity.runIfAlive(new ActionRunnable(activity, reload, finalUrl, 6));
                } catch (final Exception ex) {
                    Log.e("EpgSourcesAdvanced", "Unable to save EPG sources for playlistId=" + activity.playlistId + " userId=" + activity.userId, ex);
                    // Any failure in saving, syncing or choosing the URL replaces the success
                    // callback with this one.
                    activity.runIfAlive(new EpgSourcesLoadTask(activity, 1));
                }
                break;
        }
    }
}
