package app.epg;

import app.dialog.AppDialog;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

/**
 * A playlist picked after choosing a profile (custom list dialog): it is set through the view
 * model like the single-choice dialog does, then the dialog closes.
 */
public final class PlaylistDialogItemListener implements PlaylistChoiceAdapter.OnChoiceListener {
    public final ProfileSelectionActivity activity;
    public final AppDialog[] dialogHolder;

    public PlaylistDialogItemListener(ProfileSelectionActivity activity, AppDialog[] dialogHolder) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onChoice(int position, Object item) {
        if (!(item instanceof PlaylistEntity)) {
            return;
        }
        ProfileSelectionViewModel viewModel = activity.viewModel;
        viewModel.executor.execute(new app.dialog.ActionRunnable(viewModel, item, 17));
        activity.setResult(-1);
        if (dialogHolder[0] != null) {
            dialogHolder[0].dismiss();
        }
    }
}
