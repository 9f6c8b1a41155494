/*
 * Reflects the add-playlist view model's LiveData in the activity, with the kind choosing the
 * target. Kinds 0 and 1 set the error text of the name and URL fields, and kind 2 toasts a
 * non-empty message. Any other kind handles a SaveResult. On success it returns the user and
 * playlist ids to the caller as RESULT_OK and finishes, and on failure it toasts the error.
 */
package app.epg;

import androidx.lifecycle.Observer;

import android.content.Intent;

import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.R;

import app.playlist.SaveResult;
import app.util.AppUtils;

public final class PlaylistAddObserver implements Observer<Object> {
    public final int kind;
    public final AddPlaylistActivity activity;

    public PlaylistAddObserver(AddPlaylistActivity addPlaylistActivity, int i) {
        this.kind = i;
        this.activity = addPlaylistActivity;
    }

    public final void onChanged(Object obj) {
        AddPlaylistActivity addPlaylistActivity = this.activity;
        String str;
        switch (this.kind) {
            case 0:
                str = (String) obj;
                addPlaylistActivity.nameLayout.setError(str);
                break;
            case 1:
                str = (String) obj;
                addPlaylistActivity.urlLayout.setError(str);
                break;
            case 2:
                str = (String) obj;
                addPlaylistActivity.getClass();
                // Null and empty messages are skipped so that no blank toast appears.
                if (str != null && !str.isEmpty()) {
                    AppUtils.makeCustomToast(addPlaylistActivity, str, 0).show();
                }
                break;
            default:
                SaveResult saveResult = (SaveResult) obj;
                // A null result is ignored entirely, including the reset of messageEvent.
                if (saveResult != null) {
                    String string;
                    if (saveResult.success) {
                        AppUtils.makeCustomToast(addPlaylistActivity, addPlaylistActivity.getString(R.string.toast_playlist_ajoute), 0).show();
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        intent.putExtra("userId", saveResult.userId);
                        intent.putExtra("playlistId", saveResult.playlistId);
                        // -1 is Activity.RESULT_OK; the caller reads the success, userId and
                        // playlistId extras.
                        addPlaylistActivity.setResult(-1, intent);
                        addPlaylistActivity.finish();
                    } else {
                        string = addPlaylistActivity.getString(R.string.toast_erreur_interne);
                        // The failure toast uses the long duration and reads the internal error
                        // string, then ": ", then the result's error text.
                        AppUtils.makeCustomToast(addPlaylistActivity, string + ": " + saveResult.error, 1).show();
                    }
                    // consume the result so it is not delivered again
                    addPlaylistActivity.viewModel.messageEvent.setValue(null);
                }
        }
    }
}
