/*
 * Handles three outcomes for the playlist management screen: the PIN check result, cancelling the
 * PIN prompt, and the return from an add or edit playlist screen. PIN outcomes show a toast and
 * then either finish the screen or re-enable the button for another try. Cancelling clears the
 * deleting flag and finishes the screen, and an activity return always reloads the playlists.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.session.PinCheckResult;
import app.util.AppUtils;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.R;

/**
 * Gère le résultat de la vérification du PIN, son annulation et le retour
 * des écrans d'ajout ou de modification de playlist.
 */
public final class PlaylistResultHandler
        implements obrafen.ui.Callback, obrafen.ui.PinCancelListener, ActivityResultCallback<Object> {

    public final PlaylistManagementActivity activity;

    public PlaylistResultHandler(PlaylistManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPinResult(PinCheckResult result, BackgroundTask task, Button button, EditText edittext) {
        PlaylistManagementActivity m = activity;
        // Branches on the enum ordinal, so reordering PinCheckResult's constants changes which
        // message and action each result gets; ordinal 0 and any value above 3 take the generic
        // path.
        switch (result.ordinal()) {
            case 1:
                AppUtils.makeCustomToast(m, m.getString(R.string.error_pin_not_configured), Toast.LENGTH_LONG).show();
                // Ordinal 1 runs the supplied task, clears isDeleting and closes the screen
                // instead of letting the user retry.
                task.run();
                m.isDeleting = false;
                m.finish();
                break;
            case 2:
                AppUtils.makeCustomToast(m, m.getString(R.string.error_pin_inactive), Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                break;
            case 3:
                // A wrong PIN is shown both on the input field and as a short toast, and the
                // button is re-enabled for a new attempt.
                edittext.setError(m.getString(R.string.error_pin_incorrect));
                AppUtils.makeCustomToast(m, m.getString(R.string.error_pin_incorrect), Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
                break;
            default:
                AppUtils.makeCustomToast(m, m.getString(R.string.error_pin_generic), Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                break;
        }
    }

    @Override
    public void onCancel() {
        PlaylistManagementActivity m = activity;
        m.isDeleting = false;
        m.finish();
    }

    @Override
    public void onActivityResult(Object object) {
        ActivityResult result = (ActivityResult) object;
        PlaylistManagementActivity m = activity;
        Log.d("PlaylistMgmtAct", "Retour d'activit\u00e9 avec resultCode: " + result.getResultCode());

        // Both fields are set before the result code is checked, so they apply to successful and
        // cancelled returns alike.
        m.pendingFocusRequest = null;
        m.refreshOnResume = true;

        // -1 is Activity.RESULT_OK; the new playlist's id and name are only logged, and the list
        // is reloaded whatever the code.
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            if (data != null && data.hasExtra("new_playlist_id")) {
                long newId = data.getLongExtra("new_playlist_id", -1L);
                String newName = data.getStringExtra("new_playlist_name");
                Log.d("PlaylistMgmtAct", "Nouvelle playlist ajout\u00e9e: ID=" + newId + ", Name=" + newName);
            }
            Log.d("PlaylistMgmtAct", "Retour d'une activit\u00e9 Playlist (Ajout/Modif) avec succ\u00e8s. Rafra\u00eechissement de la liste.");
            m.viewModel.loadPlaylists();
        } else {
            Log.d("PlaylistMgmtAct", "Retour d'une activit\u00e9 Playlist (Ajout/Modif) sans succ\u00e8s ou annul\u00e9.");
            m.viewModel.loadPlaylists();
        }
    }
}
