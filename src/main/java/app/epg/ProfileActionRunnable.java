/*
 * Performs a profile action on the profile selection screen, chosen by the action code. Action 0
 * asks for confirmation before deleting, and confirming runs this class again with action 3.
 * Action 1 opens the profile editor. Action 2 starts the selection on the view model's executor.
 * Any other action removes the profile from the displayed list at once. It then hands the removal,
 * with a snapshot of the previous list, to a background apply task.
 */
package app.epg;

import android.content.Intent;

import app.dialog.AlertDialogConfig;
import app.dialog.DialogHelper;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import java.util.ArrayList;
import java.util.List;

public final class ProfileActionRunnable implements Runnable {
    public final ProfileSelectionActivity activity;
    public final UserEntity user;

    public final int action;

    public ProfileActionRunnable(ProfileSelectionActivity activity, UserEntity user, int action) {
        this.action = action;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void run() {
        UserEntity u = this.user;
        ProfileSelectionActivity act = this.activity;

        switch (this.action) {
            case 0 /* delete */ -> {
                // -1 means no profile is active; then any profile, including this one, may be
                // confirmed for deletion.
                long activeId = act.profileStore.getActiveUserId();
                Integer iconRes = R.drawable.ic_dialog_warning;
                if (activeId == -1 || activeId != u.getUserId()) {
                    // delete confirmation dialog
                    AlertDialogConfig cfg = new AlertDialogConfig();
                    cfg.iconRes = iconRes;
                    cfg.title = act.getString(R.string.dialog_supprimer_profil);
                    cfg.message = act.getString(R.string.dialog_etes_vous_sur_de_vouloir_supprimer_le_profil, u.getName());
                    cfg.positiveText = act.getString(R.string.btn_supprimer);
                    // Action 3 matches no case, so confirming falls into the default branch below.
                    cfg.positiveAction = new ProfileActionRunnable(act, u, 3);
                    cfg.negativeText = act.getString(R.string.btn_annuler);
                    cfg.cancelable = true;
                    DialogHelper.showAlert(act, cfg);
                } else {
                    // the active profile cannot be deleted
                    AlertDialogConfig cfg = new AlertDialogConfig();
                    cfg.iconRes = iconRes;
                    cfg.title = act.getString(R.string.dialog_impossible_supprimer_profil_actif);
                    cfg.message = act.getString(R.string.dialog_impossible_supprimer_profil_actif_message, u.getName());
                    cfg.positiveText = act.getString(R.string.btn_ok);
                    cfg.cancelable = true;
                    DialogHelper.showAlert(act, cfg);
                }
            }
            case 1 /* edit */ -> {
                long editedUserId = u.getUserId();
                Intent editIntent = new Intent(act, AddEditProfileActivity.class);
                // The editor receives the user id as a long extra under "user_id", and its result
                // comes back through loginLauncher.
                editIntent.putExtra("user_id", editedUserId);
                act.loginLauncher.launch(editIntent);
            }
            case 2 /* select */ -> {
                ProfileSelectionViewModel viewModel = act.viewModel;
                // A null user posts the error message to selectedProfile instead of starting a
                // selection.
                if (u == null) {
                    String message = viewModel.getString2(R.string.profile_selection_error_invalid_user);
                    viewModel.selectedProfile.postValue(message);
                } else {
                    app.dialog.ActionRunnable task = new app.dialog.ActionRunnable(viewModel, u, 16);
                    viewModel.executor.execute(task);
                }
            }
            default /* confirmed delete */ -> {
                ProfileSelectionViewModel vm = act.viewModel;
                UserEntity selected = this.user;
                if (selected != null) {
                    long userId = selected.getUserId();
                    Long key = userId;
                    // add returns false when this id is already recorded, so repeated confirms for
                    // one profile start only one removal.
                    if (ProfileSelectionViewModel.activeSessions.add(key)) {
                        androidx.lifecycle.MutableLiveData<List<UserEntity>> liveData = vm.statusLiveData;
                        List<UserEntity> current = liveData.getValue();
                        if (current == null) {
                            current = new ArrayList<>();
                        }
                        // snapshot keeps the list as it was for the apply task, while optimistic
                        // is what the screen shows right away; a null current list counts as
                        // empty.
                        ArrayList<UserEntity> snapshot = new ArrayList<>(current);
                        ArrayList<UserEntity> optimistic = new ArrayList<>(current);
                        // Only the first entry with a matching id is removed, and the break stops
                        // the loop before the shifted indexes matter.
                        for (int i = 0; i < optimistic.size(); i++) {
                            if (optimistic.get(i).getUserId() == userId) {
                                optimistic.remove(i);
                                break;
                            }
                        }
                        // LiveData.setValue must be called on the main thread, so this branch has
                        // to run there.
                        liveData.setValue(optimistic);
                        app.async.callbacks.EpgApplyTask applyTask = new app.async.callbacks.EpgApplyTask(
                                vm, userId, selected, snapshot, 0);
                        vm.executor.execute(applyTask);
                    }
                }
            }
        }
    }
}
