/*
 * Observes LiveData values for PlaylistSettingsFragment, with kind choosing the stream. Kind 0
 * receives UpdateState values, logs each one and passes it to applyUiState. Any other kind
 * receives UiEvent values and dispatches on their type. Errors open an error dialog with the
 * exception message, and successes show an update result. Authentication requests open a styled
 * dialog whose positive button opens playlist management, and done events refresh the general
 * settings.
 */
package app.epg;

import androidx.lifecycle.Observer;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import android.util.Log;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.R;
import obrafen.ui.DialogStyler;
import sync.state.RequestAuthentication;
import sync.state.ShowDone;
import sync.state.ShowError;
import sync.state.ShowSuccess;
import sync.state.UiEvent;
import sync.state.UpdateState;

public final class PlaylistSettingsObserver implements Observer<Object> {
    public final int kind;
    public final PlaylistSettingsFragment fragment;

    public PlaylistSettingsObserver(PlaylistSettingsFragment playlistSettingsFragment, int kind) {
        this.kind = kind;
        this.fragment = playlistSettingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        PlaylistSettingsFragment playlistSettingsFragment = this.fragment;
        switch (this.kind) {
            case 0:
                UpdateState updateState = (UpdateState) obj;
                Log.d("PlaylistSettings", "\u00c3\u0192\u00e2\u20ac\u00b0tat chang\u00c3\u0192\u00c2\u00a9: " + updateState.toString());
                playlistSettingsFragment.applyUiState(updateState);
                return;
            default:
                UiEvent uiEvent = (UiEvent) obj;
                // Null events are ignored, as are event types not matched below.
                if (uiEvent == null) {
                    return;
                }
                if (uiEvent instanceof ShowError) {
                    // getError() must be non-null here, since its message is read directly.
                    playlistSettingsFragment.showErrorDialog(((ShowError) uiEvent).getError().getMessage());
                    return;
                }
                if (uiEvent instanceof ShowSuccess) {
                    playlistSettingsFragment.showUpdateResult(((ShowSuccess) uiEvent).getMessage(), true, true);
                    return;
                }
                if (uiEvent instanceof RequestAuthentication) {
                    RequestAuthentication requestAuthentication = (RequestAuthentication) uiEvent;
                    // The dialog is built only while the fragment is attached, because
                    // requireContext throws otherwise; a detached fragment drops the request
                    // without any notice.
                    if (playlistSettingsFragment.isAdded()) {
                        String reason = requestAuthentication.getReason();
                        // A null reason falls back to the title string, so the title and the
                        // message then read the same.
                        String message = reason == null ? playlistSettingsFragment.getString(R.string.dialog_authentification_requise) : reason;
                        // The positive button calls openPlaylistManagement on the captured
                        // fragment; the negative button is given no listener.
                        AlertBuilder builder = new AlertBuilder(playlistSettingsFragment.requireContext(), R.style.AlertDialogTheme).setTitle(playlistSettingsFragment.getString(R.string.dialog_authentification_requise)).setMessage(message).setPositiveButton(playlistSettingsFragment.getString(R.string.btn_se_connecter), (d, which) -> playlistSettingsFragment.openPlaylistManagement()).setNegativeButton(playlistSettingsFragment.getString(R.string.btn_annuler), null);
                        AppDialog dialog = builder.create();
                        DialogStyler.applyStyle(dialog, null);
                        dialog.show();
                        return;
                    }
                    return;
                }
                if (uiEvent instanceof ShowDone) {
                    playlistSettingsFragment.refreshGeneralSettings();
                    return;
                }
                return;
        }
    }
}
