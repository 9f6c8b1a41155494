/*
 * Checks the profile name dialog and hands the save to a background updater. The entered name is
 * trimmed and must not be empty, and an avatar must have been chosen; when either check fails, an
 * error is shown and nothing else happens. Once both pass, the avatar's resource entry name and
 * all the captured dialog state go to DefaultUserUpdater through the activity's executor.
 */
package app.onboarding.tasks;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

import app.util.AppUtils;

public final class PlaylistNameClickListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;

    public final long playlistId;

    public final AppDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean fromProfile;

    public final boolean fromCreate;

    public final boolean showSummary;
    public PlaylistNameClickListener(AppIntroActivity activity, TextInputEditText nameInput, TextInputLayout nameLayout, long playlistId, AppDialog dialog, PlaylistEntity playlist, boolean fromProfile, boolean fromCreate, boolean showSummary) {

        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.playlistId = playlistId;
        this.dialog = dialog;
        this.playlist = playlist;
        this.fromProfile = fromProfile;
        this.fromCreate = fromCreate;
        this.showSummary = showSummary;
    }

    @Override
    public final void onClick(View view) {
        AppIntroActivity activity = this.activity;
        // Trimmed, so a name made only of spaces counts as empty and puts the error on the layout.
        String name = this.nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            this.nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
            return;
        }
        // The field holds an avatar resource id with 0 as the unset value, which is safe because
        // Android resource ids are never 0.
        if (activity.selectedAvatarIndex == 0) {
            AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), 0).show();
            return;
        }
        // A previous error is cleared only after both checks pass.
        this.nameLayout.setError(null);
        // Keeps the resource's entry name rather than its numeric id; getResourceEntryName throws
        // Resources.NotFoundException for an unknown id.
        String entryName = activity.getResources().getResourceEntryName(activity.selectedAvatarIndex);
        AppDialog dialog = this.dialog;
        boolean fromCreate = this.fromCreate;
        boolean showSummary = this.showSummary;
        long playlistId = this.playlistId;
        PlaylistEntity playlist = this.playlist;
        boolean fromProfile = this.fromProfile;

            activity.runOnExecutor(new DefaultUserUpdater(activity, playlistId, name, entryName, dialog, playlist, fromProfile, fromCreate, showSummary));


    }
}
