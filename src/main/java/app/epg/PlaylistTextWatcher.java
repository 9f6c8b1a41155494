/*
 * Pushes each edit of an AddPlaylistActivity text field into the matching AddPlaylistViewModel
 * field through setValue, with one watcher per field, chosen by mode.
 */
package app.epg;

import android.text.Editable;
import android.text.TextWatcher;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;

/**
 * TextWatchers de AddPlaylistActivity.
 * Chaque watcher met a jour le ViewModel ; les modes 0 et 1 effacent aussi l'erreur de leur layout.
 * mode 0 : nom de la playlist, 1 : URL, autre : nom d'utilisateur.
 */
public final class PlaylistTextWatcher implements TextWatcher {
    public final int mode;
    public final AddPlaylistActivity activity;

    public PlaylistTextWatcher(AddPlaylistActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Nothing is done before the change in any mode.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            case 0: break;
            case 1: break;
            default: break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole new text, not just the changed range, is stored on every keystroke.
        switch (mode) {
            case 0:
                AddPlaylistViewModel viewModel = activity.viewModel;
                String valueName = s.toString();
                viewModel.playlistName.setValue(valueName);
                // Clearing the error here removes a validation message as soon as the user edits
                // the name.
                activity.nameLayout.setError(null);
                break;
            case 1:
                AddPlaylistViewModel viewModel2 = activity.viewModel;
                String valueUrl = s.toString();
                viewModel2.playlistUrl.setValue(valueUrl);
                activity.urlLayout.setError(null);
                break;
            default:
                // The username branch stores the text but leaves every error display as it is.
                viewModel2 = this.activity.viewModel;
                valueName = s.toString();
                viewModel2.username.setValue(valueName);
                break;
        }
    }

    /**
     * Nothing is done after the change either, since onTextChanged has already made the update.
     */
    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: break;
            case 1: break;
            default: break;
        }
    }
}
