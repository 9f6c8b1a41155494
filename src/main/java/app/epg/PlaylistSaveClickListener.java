/*
 * Click handler for a playlist save dialog. It rejects a blank name or an unselected avatar, then
 * hands the name, the avatar's resource entry name and the playlist data to a UserUpdateTask on
 * the activity's ioExecutor. All constructor values are copied into final fields and passed on
 * unchanged.
 */
package app.epg;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.dialog.AppDialog;
import app.util.AppUtils;

public final class PlaylistSaveClickListener implements View.OnClickListener {
    public final M3ULoadingActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final long playlistId;
    public final AppDialog listener;
    public final M3uLoadTask saveCallback;
    public final PlaylistEntity playlist;
    public final boolean isNew;
    public final boolean isLocal;
    public final boolean isDefault;

    
    public PlaylistSaveClickListener(M3ULoadingActivity activity, TextInputEditText nameInput, TextInputLayout nameLayout, long playlistId, AppDialog listener, M3uLoadTask saveCallback, PlaylistEntity playlist, boolean isNew, boolean isLocal, boolean isDefault) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.playlistId = playlistId;
        this.listener = listener;
        this.saveCallback = saveCallback;
        this.playlist = playlist;
        this.isNew = isNew;
        this.isLocal = isLocal;
        this.isDefault = isDefault;
    }
    

    @Override
    public void onClick(View v) {
        M3ULoadingActivity activity = this.activity;
        TextInputEditText nameInput = this.nameInput;
        TextInputLayout nameLayout = this.nameLayout;
        long playlistId = this.playlistId;
        AppDialog listener = this.listener;
        M3uLoadTask saveCallback = this.saveCallback;
        PlaylistEntity playlist = this.playlist;
        boolean isNew = this.isNew;
        boolean isLocal = this.isLocal;
        boolean isDefault = this.isDefault;

        // Validation du nom
        String playlistName = nameInput.getText().toString().trim();
        // The name is trimmed first, so input of only spaces counts as empty and shows the error.
        if (playlistName.isEmpty()) {
            nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
            return;
        }

        // Vérifier si un avatar est sélectionné
        if (activity.selectedTab == 0) {
            AppUtils.makeCustomToast(activity,
                            activity.getString(R.string.toast_veuillez_choisir_un_avatar),
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The name error is cleared only after both checks pass.
        nameLayout.setError(null);

        // Récupérer le nom de la ressource de l'avatar sélectionné
        String avatarResourceName = activity.getResources().getResourceEntryName(activity.selectedTab);

        // Sauvegarder via l'executor
        UserUpdateTask task = new UserUpdateTask(
                activity,
                playlistId,
                playlistName,
                avatarResourceName,
                listener,
                saveCallback,
                playlist,
                isNew,
                isLocal,
                isDefault
        );
        // The save runs on the executor rather than the UI thread; this listener does no saving
        // itself.
        activity.ioExecutor.execute(task);
    }
}
