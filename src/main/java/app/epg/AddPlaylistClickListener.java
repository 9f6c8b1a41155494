/*
 * Handles the two buttons of the add-playlist screen, chosen by mode. Mode 0 validates the form
 * held in the activity's view model and, if it passes, queues a background task that adds the
 * playlist. Any other mode cancels and closes the screen. The checks run in a fixed order, and
 * each one posts its message or clears it with null on one of the view model's events before the
 * next check runs, so only the first failing field reports an error.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.util.SingleLiveEvent;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

import app.async.callbacks.PlaylistActionTask;

public final class AddPlaylistClickListener implements View.OnClickListener {

    /**
     * 0 means save, and every other value takes the cancel path.
     */
    public final int mode;
    public final AddPlaylistActivity activity;

    public AddPlaylistClickListener(AddPlaylistActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AddPlaylistActivity activity = this.activity;
        switch (mode) {
            case 0:
                // A userId of -1 means it is not yet known. The assignment inside the condition
                // caches the preference value so later clicks skip the lookup. If the lookup also
                // returns -1, saving stops with an error on navigateEvent.
                AddPlaylistViewModel addPlaylistViewModel = activity.viewModel;
                // Resolve the current user lazily before validating the form
                if (addPlaylistViewModel.userId == -1L && (addPlaylistViewModel.userId = addPlaylistViewModel.preferences.getCurrentUserId()) == -1L) {
                    String message = addPlaylistViewModel.getApplication().getString(R.string.error_utilisateur_non_identifie);
                    addPlaylistViewModel.navigateEvent.setValue(message);
                } else {
                    String name = (String) addPlaylistViewModel.playlistName.getValue();
                    String type = (String) addPlaylistViewModel.playlistType.getValue();
                    String url = (String) addPlaylistViewModel.playlistUrl.getValue();
                    String epgUrl = (String) addPlaylistViewModel.epgUrl.getValue();
                    String username = (String) addPlaylistViewModel.username.getValue();
                    String password = (String) addPlaylistViewModel.password.getValue();
                    // Messages travel on events with unrelated names: name errors on saveEvent,
                    // type errors on navigateEvent and URL errors on importEvent.
                    SingleLiveEvent nameError = addPlaylistViewModel.saveEvent;
                    if (TextUtils.isEmpty(name)) {
                        nameError.setValue(addPlaylistViewModel.getApplication().getString(R.string.error_nom_vide));
                    } else {
                        nameError.setValue(null);
                        SingleLiveEvent typeError = addPlaylistViewModel.navigateEvent;
                        if (TextUtils.isEmpty(type)) {
                            typeError.setValue(addPlaylistViewModel.getApplication().getString(R.string.error_selectionner_type));
                        } else {
                            typeError.setValue(null);
                            SingleLiveEvent urlError = addPlaylistViewModel.importEvent;
                            // A URL is required only for the "M3U_URL" and "id" types. For any
                            // other type, an empty URL passes.
                            if ("M3U_URL".equals(type) && TextUtils.isEmpty(url)) {
                                urlError.setValue(addPlaylistViewModel.getApplication().getString(R.string.error_url_m3u_vide));
                            } else if ("id".equals(type) && TextUtils.isEmpty(url)) {
                                urlError.setValue(addPlaylistViewModel.getApplication().getString(R.string.error_url_serveur_vide));
                            } else {
                                urlError.setValue(null);
                                // The loading flag is raised before the task is queued, so
                                // progress shows even if the executor runs it right away.
                                addPlaylistViewModel.isLoading.setValue(Boolean.TRUE);
                                // Username, password and EPG URL are forwarded without checks and
                                // may be null or empty.
                                PlaylistActionTask task = new PlaylistActionTask(addPlaylistViewModel, type, name, url, username, password, epgUrl, 0);
                                addPlaylistViewModel.executor.execute(task);
                            }
                        }
                    }
                }
                return;
            default:
            Log.d("AddPlaylistAct", "Clic sur Annuler. newUserId = " + activity.newUserId);
            Intent intent = new Intent();
            intent.putExtra("success", false);
            intent.putExtra("userId", activity.newUserId);
            // 0 is Activity.RESULT_CANCELED, and the extras tell the caller that nothing was added
            // and pass back newUserId.
            activity.setResult(0, intent);
            activity.finish();
                return;
        }
    }

}
