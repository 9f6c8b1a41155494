/*
 * Handles clicks on the playlist edit screen, with the behaviour chosen by the action code given
 * at construction. Code 0 focuses the clicked view and posts a follow-up action, code 1 checks the
 * form values held by the view model and starts a save task on its executor, code 2 closes the
 * screen, and any other code opens the advanced guide-source screen for a result.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.async.callbacks.EditPlaylistTask;
import app.util.AppUtils;

import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

public final class EditPlaylistClickListener implements View.OnClickListener {
    public final int action;
    public final EditPlaylistActivity activity;

    public EditPlaylistClickListener(EditPlaylistActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        String advancedButtonUrl = null;
        EditPlaylistActivity activity = this.activity;
        int action = this.action;
        switch (action) {
            case 0:
                int unused = EditPlaylistActivity.DEFAULT_PLAYLIST_TYPE;
                activity.getClass();
                if (v != null) {
                    v.requestFocus();
                    // Action 11 runs 50 ms after the focus request rather than inline, so it comes
                    // after the request has been handled.
                    v.postDelayed(new ActionRunnable(activity, v, 11), 50L);
                }
                break;
            case 1:
                EditPlaylistViewModel vm = activity.viewModel;
                String currentPlaylistName = (String) vm.playlistName.getValue();
                String currentPlaylistId = (String) vm.playlistId.getValue();
                String currentPassword = (String) vm.password.getValue();
                String currentUrlServer = (String) vm.playlistUrl.getValue();
                String currentLegacyEpgUrl = (String) vm.epgUrl.getValue();
                String currentPlaylistUrl = (String) vm.username.getValue();
                String currentServerPassword = (String) vm.userAgent.getValue();
                // Checks run in order: name, then the type "id" check, then the M3U check; only
                // the first failure is reported.
                if (!TextUtils.isEmpty(currentPlaylistName)) {
                    // For type "id", compared case-insensitively, the password value must be
                    // non-empty; other types skip this check.
                    if (!"id".equalsIgnoreCase(currentPlaylistId) || !TextUtils.isEmpty(currentPassword)) {
                        // For type M3U_URL the username value, held here in currentPlaylistUrl,
                        // must be non-empty.
                        if (!"M3U_URL".equalsIgnoreCase(currentPlaylistId) || !TextUtils.isEmpty(currentPlaylistUrl)) {
                            // Loading is set at once, both event streams are cleared with
                            // postValue(null), then the save task runs on the view model's
                            // executor.
                            vm.isLoading.setValue(true);
                            vm.deleteEvent.postValue(null);
                            vm.navigateEvent.postValue(null);
                            vm.executor.execute(new EditPlaylistTask(vm, currentPlaylistId, currentPassword, currentUrlServer, currentServerPassword, currentPlaylistUrl, currentLegacyEpgUrl, currentPlaylistName, 0));
                        } else {
                            vm.navigateEvent.setValue(vm.getApplication().getString(R.string.error_url_m3u_vide_edit));
                        }
                    } else {
                        vm.navigateEvent.setValue(vm.getApplication().getString(R.string.error_url_serveur_vide_id));
                    }
                } else {
                    // An empty name is reported through deleteEvent, while the two type checks
                    // report through navigateEvent.
                    vm.deleteEvent.setValue(vm.getApplication().getString(R.string.error_nom_vide_edit));
                }
                break;
            case 2:
                int unused2 = EditPlaylistActivity.DEFAULT_PLAYLIST_TYPE;
                activity.finish();
                break;
            default:
                // Validation des IDs AVANT de lancer l'activité
                if (activity.playlistId <= 0 || activity.lastPlaylistId <= 0) {
                    AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_erreur_id_de_playlist), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(activity, EpgSourcesAdvancedActivity.class);
                intent.putExtra("extra_user_id", activity.lastPlaylistId);
                intent.putExtra("extra_playlist_id", activity.playlistId);
                // The current guide URL text is passed along, or null when the field returns no
                // text.
                if (activity.epgUrlInput.getText() != null) {
                    advancedButtonUrl = activity.epgUrlInput.getText().toString();
                }
                intent.putExtra("extra_legacy_epg_url", advancedButtonUrl);
                // Request code 2001 identifies this launch when the result comes back to the
                // activity.
                activity.startActivityForResult(intent, 2001);
                break;
        }
    }
}
