/*
 * Handles the buttons of the EPG sources screen by kind: 0 opens the source editor with no source,
 * 1 opens the QR dialog that delivers a source URL, 2 closes the screen, and any other kind saves.
 * Saving collects the sources with a non-blank URL and stops with a toast when two of them
 * normalize to the same URL. It then compares URL keys with the activity's pending sources to
 * decide whether to reset the EPG timestamp and whether enabled sources were dropped. Dropping
 * enabled sources asks for confirmation first. Otherwise the save task runs at once on the
 * background executor.
 */
package app.epg;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;

import app.content.FilterOptions;
import app.dialog.AlertDialogConfig;
import app.dialog.DialogHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class EpgSourceClickListener implements View.OnClickListener
{
    public final int kind;
    public final EpgSourcesAdvancedActivity activity;
    public EpgSourceClickListener(EpgSourcesAdvancedActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onClick(View view)
    {
        EpgSourcesAdvancedActivity activity = this.activity;
        switch (kind)
        {
            case 0:
                // Both add paths are gated by canAddSource. This one passes null and -1 in place
                // of an existing source and its position.
                if (activity.canAddSource()) activity.showEditSourceDialog(null, -1, null, false);
                return;
            case 1:
                if (!activity.canAddSource()) return;
                EpgSourceQrDialogFragment qrDialog = new EpgSourceQrDialogFragment();
                // The activity itself receives the URL delivered by the dialog.
                qrDialog.setOnEpgUrlReceivedListener(activity);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Showing is skipped once the fragment manager has saved its state or the dialog is
                // already added, so a repeated click cannot stack a second QR dialog.
                if (!fragmentManager.isStateSaved() && fragmentManager.findFragmentByTag("epg_source_qr") == null)
                {
                    qrDialog.show(fragmentManager, "epg_source_qr");
                }
                return;
            case 2:
                activity.finish();
                return;
            default:
                break;
        }
        // While a save is in progress, further clicks do nothing.
        if (activity.saving) return;
        // Priorities are renumbered before the sources are collected, so the collected list
        // carries the new numbering.
        activity.renumberPriorities();
        ArrayList<FilterOptions> sourcesToSave = new ArrayList<>();
        for (FilterOptions source : activity.sources)
        {
            if (source != null && EpgSourcesAdvancedActivity.isNotBlank(source.filter))
            {
                // Sources that are null or have a blank URL are left out of the save.
                sourcesToSave.add(EpgSourcesAdvancedActivity.copySource(source));
            }
        }
        if (!sourcesToSave.isEmpty())
        {
            Set<String> saveXmlUrls = new HashSet<>();
            for (FilterOptions source : sourcesToSave)
            {
                if (source == null || !EpgSourcesAdvancedActivity.isNotBlank(source.filter)) continue;
                String normalizedUrl = EpgSourcesAdvancedActivity.normalizeUrl(source.filter);
                // Set.add returns false for a key already seen. For example, two sources whose
                // URLs normalize to the same key abort the save with a toast before anything is
                // written.
                if (EpgSourcesAdvancedActivity.isNotBlank(normalizedUrl) && !saveXmlUrls.add(normalizedUrl))
                {
                    AppUtils.makeCustomToast(activity, activity.getString(R.string.epg_sources_advanced_duplicate_url_same_playlist), 0).show();
                    return;
                }
            }
        }
        boolean shouldResetEpgTimestamp = false;
        if (!sourcesToSave.isEmpty())
        {
            Set<String> existingUrls = EpgSourcesAdvancedActivity.collectUrlKeys(activity.pendingSources);
            Set<String> newUrls = EpgSourcesAdvancedActivity.collectUrlKeys(sourcesToSave);
            for (String url : newUrls)
            {
                // A single URL key missing from the pending sources is enough to reset the
                // timestamp. Removing sources alone never sets it.
                if (!existingUrls.contains(url))
                {
                    shouldResetEpgTimestamp = true;
                    break;
                }
            }
        }
        Set<String> previousActiveUrls = EpgSourcesAdvancedActivity.collectEnabledKeys(activity.pendingSources);
        Set<String> newActiveUrls = EpgSourcesAdvancedActivity.collectEnabledKeys(sourcesToSave);
        int deletedEpgCount = 0;
        for (String url : previousActiveUrls)
        {
            // Counts enabled keys that existed before and are missing now. For example, {A,B,C}
            // before and {A} after gives 2.
            if (!newActiveUrls.contains(url)) deletedEpgCount++;
        }
        // This holds only when at least one source was enabled before and none is now, so an
        // empty-to-empty save needs no confirmation.
        boolean allEpgSourcesRemoved = !previousActiveUrls.isEmpty() && newActiveUrls.isEmpty();
        if (allEpgSourcesRemoved || deletedEpgCount > 0)
        {
            // The confirmed path builds the task with kind 0 and does not set the saving state
            // here. The dialog's positive button runs it.
            EpgSourcesSaveTask confirmedSaveTask = new EpgSourcesSaveTask(activity, sourcesToSave, shouldResetEpgTimestamp, 0);
            int messageResId = allEpgSourcesRemoved
                ? R.string.epg_sources_advanced_confirm_purge_all_msg
                : R.string.epg_sources_advanced_confirm_purge_partial_msg;
            int removedCount = deletedEpgCount;
            String message = allEpgSourcesRemoved
                ? activity.getString(messageResId)
                : activity.getString(messageResId, Math.max(1, removedCount));
            AlertDialogConfig purgeConfig = new AlertDialogConfig();
            purgeConfig.iconRes = R.drawable.ic_dialog_warning;
            purgeConfig.title = activity.getString(R.string.epg_sources_advanced_confirm_purge_title);
            purgeConfig.message = message;
            purgeConfig.positiveText = activity.getString(R.string.btn_confirmer);
            purgeConfig.positiveAction = confirmedSaveTask;
            purgeConfig.negativeText = activity.getString(R.string.btn_annuler);
            purgeConfig.cancelable = true;
            DialogHelper.showAlert(activity, purgeConfig);
            return;
        }
        // The saving state is set before the task is queued, so the check at the top blocks a
        // second click in the meantime.
        activity.setSavingState(true);
        EpgSourcesSaveTask saveTask = new EpgSourcesSaveTask(activity, sourcesToSave, shouldResetEpgTimestamp, 1);
        activity.backgroundExecutor.execute(saveTask);
    }
}
