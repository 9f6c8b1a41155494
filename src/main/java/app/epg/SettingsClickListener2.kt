/*
 * Handles clicks for several playlist settings buttons, with the action value fixed at
 * construction choosing the behaviour. Updates are stopped through both the view model and a stop
 * intent to UpdateService. Playlists load only when the multi auto-update switch is checked.
 * Action 6 checks that at least one category is selected and that the view model exists; if either
 * check fails, it restores the UI and shows an error dialog. When both pass, it launches the
 * update in the view model's scope and disables the UI. The remaining actions open dialogs or
 * start other activities.
 */
package app.epg

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.ui.activities.PlaylistContentManagementActivity
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import sync.state.PolicyOptions
import update.coroutines.StartUpdateResultLambda
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Actions 2 and 3 behave the same, as do 4 and 5; any value outside 0 to 8 opens
 * PlaylistContentManagementActivity.
 */
class SettingsClickListener2(val fragment: PlaylistSettingsFragment, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val settingsFragment: PlaylistSettingsFragment = fragment
                // Any exception in these stop steps is swallowed without logging, and the steps
                // after the failing one are skipped.
                try {
                    settingsFragment.stopUpdateButton.setEnabled(false)
                    // The button is disabled before updateFocusChain runs, so the focus chain is
                    // rebuilt with the button already disabled.
                    settingsFragment.updateFocusChain()
                    val viewModel: UpdateViewModel? = settingsFragment.updateViewModel
                    if (viewModel != null) {
                        viewModel.stopUpdate()
                    }
                    // The update is signalled to stop both in the view model and in UpdateService.
                    // With no context, only the view model is told.
                    settingsFragment.getContext()?.let { context ->
                        Intent(context, UpdateService::class.java).also { intent ->
                            intent.action = "com.albevo.wave_iptv.STOP_UPDATE"
                            context.startService(intent)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            1 -> {
                val settingsFragment: PlaylistSettingsFragment = fragment
                val button = settingsFragment.multiAutoUpdateSwitch
                // Nothing happens when the switch view is missing or unchecked; otherwise
                // DaoBatchTarget mode 4 receives the loaded playlists.
                if (button != null && button.isChecked()) {
                    settingsFragment.loadPlaylistsAsync(DaoBatchTarget(settingsFragment, 4))
                }
            }
            2 -> fragment.showTimePickerDialog()
            3 -> fragment.showTimePickerDialog()
            4 -> fragment.showIntervalDialog()
            5 -> fragment.showIntervalDialog()
            6 -> {
                val settingsFragment: PlaylistSettingsFragment = fragment
                Log.d("PlaylistSettings", "Bouton de mise \u00c3\u0192\u00c2\u00a0 jour cliqu\u00c3\u0192\u00c2\u00a9")
                // The button and progress UI change before validation, so each failure path below
                // must undo these changes itself.
                settingsFragment.updateContentButton.setEnabled(false)
                val statusText = settingsFragment.updateStatusText
                if (statusText != null) {
                    statusText.setText(settingsFragment.getString(R.string.update_preparation))
                    statusText.setVisibility(View.VISIBLE)
                }
                val progressBar = settingsFragment.updateProgressBar
                if (progressBar != null) {
                    // Indeterminate mode is used because no progress value exists until the update
                    // reports one.
                    progressBar.setIndeterminate(true)
                    progressBar.setVisibility(View.VISIBLE)
                }
                // The update needs at least one of films, series, channels or EPG to be checked.
                if (!settingsFragment.autoUpdateFilmsCheckBox.isChecked && !settingsFragment.autoUpdateSeriesCheckBox.isChecked && !settingsFragment.autoUpdateChannelsCheckBox.isChecked && !settingsFragment.autoUpdateEpgCheckBox.isChecked) {
                    Log.w("PlaylistSettings", "Aucune cat\u00c3\u0192\u00c2\u00a9gorie s\u00c3\u0192\u00c2\u00a9lectionn\u00c3\u0192\u00c2\u00a9e pour la mise \u00c3\u0192\u00c2\u00a0 jour")
                    settingsFragment.updateContentButton.setEnabled(true)
                    settingsFragment.updateStatusText?.setVisibility(View.GONE)
                    settingsFragment.updateProgressBar?.setVisibility(View.GONE)
                    settingsFragment.showErrorDialog(settingsFragment.getString(R.string.error_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour))
                    return
                }
                // On this path the UI is restored and an error dialog is shown.
                if (settingsFragment.updateViewModel == null) {
                    Log.e("PlaylistSettings", "UpdateViewModel est null, impossible de d\u00c3\u0192\u00c2\u00a9marrer la mise \u00c3\u0192\u00c2\u00a0 jour")
                    settingsFragment.updateContentButton.setEnabled(true)
                    settingsFragment.updateStatusText?.setVisibility(View.GONE)
                    settingsFragment.updateProgressBar?.setVisibility(View.GONE)
                    settingsFragment.showErrorDialog(settingsFragment.getString(R.string.error_update_system_not_initialized))
                    return
                }
                Log.d("PlaylistSettings", "Pr\u00c3\u0192\u00c2\u00a9paration des options de mise \u00c3\u0192\u00c2\u00a0 jour")
                // keep_favorites defaults to true when the preference is absent or the fragment
                // has no context.
                val keepFavorites: Boolean = if (settingsFragment.getContext() != null) settingsFragment.getContext()?.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)?.getBoolean("keep_favorites", true) ?: true else true
                val filmsChecked = settingsFragment.autoUpdateFilmsCheckBox.isChecked
                val seriesChecked = settingsFragment.autoUpdateSeriesCheckBox.isChecked
                val channelsChecked = settingsFragment.autoUpdateChannelsCheckBox.isChecked
                val epgChecked = settingsFragment.autoUpdateEpgCheckBox.isChecked
                // The constructor argument order is films, series, channels, EPG, then
                // keepFavorites.
                val options: PolicyOptions = PolicyOptions(filmsChecked, seriesChecked, channelsChecked, epgChecked, keepFavorites)
                Log.d("PlaylistSettings", "Options cr\u00c3\u0192\u00c2\u00a9\u00c3\u0192\u00c2\u00a9es: films=" + filmsChecked + ", series=" + seriesChecked + ", channels=" + channelsChecked + ", epg=" + epgChecked + ", keepFavorites=" + keepFavorites)
                Log.d("PlaylistSettings", "D\u00c3\u0192\u00c2\u00a9marrage de la mise \u00c3\u0192\u00c2\u00a0 jour via UpdateViewModel")
                // Cannot be null here, because the null case returned earlier in this branch.
                val viewModel: UpdateViewModel = settingsFragment.updateViewModel!!
                // Starts the update in the view model's coroutine scope
                viewModel.viewModelScope.launch { StartUpdateResultLambda(viewModel, options).run() }
                Log.d("PlaylistSettings", "D\u00c3\u0192\u00c2\u00a9sactivation imm\u00c3\u0192\u00c2\u00a9diate de l'UI")
                // The flag is set and the UI disabled right after launching, without waiting for
                // the coroutine to start.
                settingsFragment.updateInProgress = true
                settingsFragment.disableUi()
            }
            7 -> fragment.openPlaylistManagement()
            8 -> {
                val settingsFragment: PlaylistSettingsFragment = fragment
                try {
                    // If starting ProfileSelectionActivity throws, the exception message is shown
                    // in the error dialog.
                    settingsFragment.startActivity(Intent(settingsFragment.getActivity(), ProfileSelectionActivity::class.java))
                } catch (e: Exception) {
                    settingsFragment.showErrorDialog(settingsFragment.getString(R.string.error_impossible_douvrir_la_gestion_des_utilisateurs, e.message))
                }
            }
            else -> {
                val settingsFragment: PlaylistSettingsFragment = fragment
                val context = settingsFragment.getContext()
                // With no context attached, the click does nothing.
                if (context != null) settingsFragment.startActivity(Intent(context, PlaylistContentManagementActivity::class.java))
            }
        }
    }
}
