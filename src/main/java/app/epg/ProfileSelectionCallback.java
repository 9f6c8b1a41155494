/*
 * Serves as both the activity-result callback and the cancel callback of the profile selection
 * screen. On cancel it clears the screen's PIN-dialog flag. On a result it first queues a profile
 * reload on the view model's executor, whatever the result code. RESULT_OK then becomes the
 * screen's own result, and code 2 is forwarded to the screen's onActivityResult as request 0.
 */
package app.epg;

import android.app.Activity;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import obrafen.ui.Callback;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

public final class ProfileSelectionCallback implements  ActivityResultCallback<Object>, Callback {
 public final int mode;
 public final	ProfileSelectionActivity activity;
      public ProfileSelectionCallback(ProfileSelectionActivity activity, int mode)
      {
      this.mode=mode;
      this.activity=activity;
      }

        @Override
        public void onCancel() {
            // Every mode clears the flag the same way.
            switch (mode) {
            case 1:
                activity.isPinDialogShowing = false;
                break;
                default: activity.isPinDialogShowing = false;}
        }
        @Override
        public void onActivityResult(Object input) {
        // The result framework delivers an ActivityResult here, so the cast expects that type.
        final ActivityResult result=(ActivityResult)input;
            ProfileSelectionViewModel viewModel = activity.viewModel;
            viewModel.executor.execute(() -> viewModel.refreshProfiles());
            if (result.getResultCode() == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
            } else if (result.getResultCode() == 2) {
                // A new profile's playlist is active: the screen's request-0 handling loads its content.
                activity.onActivityResult(0, 2, result.getData());
            }
        }
}
