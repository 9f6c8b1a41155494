/*
 * Dialog click listener for ProfileSelectionActivity. Kind 0 clears the view model's message and
 * error values by posting null. Any other kind treats which as an index into pendingProfiles. For
 * that playlist it runs the view model's ActionRunnable (kind 17) on the view model's executor and
 * sets RESULT_OK.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.dialog.ActionRunnable;

public final class ProfileSelectionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionDialogListener(ProfileSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileSelectionActivity activity = this.activity;
        switch (kind) {
            case 0:
                ProfileSelectionViewModel profileSelectionViewModel = activity.viewModel;
                profileSelectionViewModel.messages.postValue(null);
                profileSelectionViewModel.errors.postValue(null);
                break;
            default:
                // Negative which values are dialog buttons rather than list rows, so they change
                // nothing and leave the dialog open.
                if (which >= 0) {
                    // An index out of range also leaves the dialog open; a null entry in range
                    // only dismisses it, with no task and no result set.
                    if (which < activity.pendingProfiles.size()) {
                        PlaylistEntity playlistEntity = (PlaylistEntity) activity.pendingProfiles.get(which);
                        if (playlistEntity != null) {
                            ProfileSelectionViewModel viewModel = activity.viewModel;
                            viewModel.getClass();
                            ActionRunnable task = new ActionRunnable(viewModel, playlistEntity, 17);
                            viewModel.executor.execute(task);
                            activity.setResult(-1);
                        }
                        dialog.dismiss();
                    }
                } else {
                    int requestCode = ProfileSelectionActivity.REQUEST_CODE;
                }
                break;
        }
    }
}
