package app.epg;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

/**
 * A playlist picked in the profile screen's playlist dialog becomes the profile's active playlist
 * (as the single-choice dialog's listener does), then the dialog closes.
 */
public final class MenuItemClickListener37 implements PlaylistChoiceAdapter.OnChoiceListener {
    public final ProfileSelectionActivity activity;
    public final AlertDialog[] dialogHolder;

    public MenuItemClickListener37(ProfileSelectionActivity activity, AlertDialog[] dialogHolder) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onChoice(int position, Object item) {
        if (item instanceof PlaylistEntity) {
            ProfileSelectionViewModel viewModel = activity.viewModel;
            viewModel.executor.execute(new app.dialog.ActionRunnable(viewModel, item, 17));
            activity.setResult(-1);
        }
        if (dialogHolder[0] != null) {
            dialogHolder[0].dismiss();
        }
    }
}
