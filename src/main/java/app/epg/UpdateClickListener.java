/*
 * Click listener for the update controls of a playlist settings fragment, with the mode fixed at
 * construction. Mode 0 acts as a start/stop toggle: it first requires at least one content box to
 * be ticked, then stops the running update when the fragment's released flag is set, or starts one
 * through the activity's UpdateViewModel otherwise. Mode 1 only stops an update and refreshes
 * whichever settings fragment is on screen. All other modes open the auto-update time picker. Each
 * update action is taken only when the fragment's activity is a SettingsActivity.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.util.AppUtils;

/**
 * Click handler for the update controls of the playlist settings; the mode selects the action.
 */
public final class UpdateClickListener implements View.OnClickListener {

    public final int mode;
    public final PlaylistGeneralFragment fragment;

    public UpdateClickListener(PlaylistGeneralFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                UpdateViewModel updateViewModel;
                PlaylistGeneralFragment fragment = this.fragment;
                CompoundButton compoundButton = fragment.autoUpdateFilmsBox;
                // The empty-selection check applies only when all four boxes exist; if any is null
                // it is skipped and the click goes on.
                if (compoundButton != null && fragment.autoUpdateSeriesBox != null && fragment.autoUpdateChannelsBox != null && fragment.autoUpdateEpgBox != null
                        && !compoundButton.isChecked() && !fragment.autoUpdateSeriesBox.isChecked() && !fragment.autoUpdateChannelsBox.isChecked() && !fragment.autoUpdateEpgBox.isChecked()) {
                    fragment.showErrorDialog(fragment.getString(R.string.text_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour));
                    return;
                }
                // When released is set the click stops the update; the view model is preferred,
                // with the bound service's cancelUpdate as fallback when no view model exists.
                if (fragment.released && fragment.getActivity() instanceof SettingsActivity) {
                    SettingsActivity sa = (SettingsActivity) fragment.getActivity();
                    updateViewModel = sa.updateViewModel;
                    if (updateViewModel != null) {
                        updateViewModel.stopUpdate();
                    } else {
                        if (sa.isServiceBound) {
                            UpdateService service = sa.updateService;
                            if (service != null) {
                                service.cancelUpdate();
                            }
                        }
                    }
                    // SettingsTask mode 0 runs 300 ms later on the main thread, after either stop
                    // path and even when neither was available.
                    new Handler(Looper.getMainLooper()).postDelayed(new SettingsTask(sa, 0), 300L);
                    return;
                } else if (fragment.getActivity() instanceof SettingsActivity) {
                    SettingsActivity sa2 = (SettingsActivity) fragment.getActivity();
                    updateViewModel = sa2.updateViewModel;
                    if (updateViewModel != null) {
                        updateViewModel.startUpdate();
                        return;
                    } else {
                        // Without a view model the start path only shows a toast; there is no
                        // service fallback for starting.
                        AppUtils.makeCustomToast(sa2, sa2.getString(R.string.toast_update_system_unavailable), 0).show();
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                PlaylistGeneralFragment fragment2 = this.fragment;
                if (fragment2.getActivity() instanceof SettingsActivity) {
                    SettingsActivity sa3 = (SettingsActivity) fragment2.getActivity();
                    UpdateViewModel updateViewModel2 = sa3.updateViewModel;
                    if (updateViewModel2 != null) {
                        updateViewModel2.stopUpdate();
                        // Refreshes the fragment now in settings_container: a general fragment
                        // gets progress 0 with the stopped message, a settings fragment re-reads
                        // its update state.
                        Fragment currentFragment = sa3.fragmentManager.findFragmentById(R.id.settings_container);
                        if (currentFragment instanceof PlaylistGeneralFragment) {
                            ((PlaylistGeneralFragment) currentFragment).saveUpdateProgress(0, sa3.getString(R.string.toast_mise_a_jour_arretee));
                        } else if (currentFragment instanceof PlaylistSettingsFragment) {
                            ((PlaylistSettingsFragment) currentFragment).refreshUpdateState();
                        }
                        AppUtils.makeCustomToast(sa3, sa3.getString(R.string.toast_mise_jour_arrte), 0).show();
                        return;
                    } else if (sa3.isServiceBound && sa3.updateService != null) {
                        sa3.updateService.cancelUpdate();
                        AppUtils.makeCustomToast(sa3, sa3.getString(R.string.toast_mise_jour_arrte), 0).show();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Mode 2 and any other value open the same time picker.
            case 2:
                this.fragment.showAutoUpdateTimePicker();
                return;
            default:
                this.fragment.showAutoUpdateTimePicker();
                return;
        }
    }
}
