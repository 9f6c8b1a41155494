/*
 * LiveData observer for the premium trial screen. Kind 0 receives the activation flag and, when it
 * is true, confirms with a toast and closes the activity. Any other kind receives a message string
 * and shows it as a toast. A false flag, or a null or empty message, changes nothing.
 */
package app.customgroups;

import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

public final class TrialActivationObserver implements androidx.lifecycle.Observer<Object> {
  public final int kind;
  public final PremiumTrialPresentationActivity activity;

  public TrialActivationObserver(PremiumTrialPresentationActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onChanged(Object object) {
    switch (kind) {
      case 0:
        Boolean success = (Boolean) object;
        int startPage = PremiumTrialPresentationActivity.START_PAGE;
        if (success) {
          AppUtils.makeCustomToast(
                  activity, activity.getString(R.string.trial_activation_success), 1)
              .show();
          activity.finish();
        }
        break;
      default:
        String message = (String) object;
        int page = PremiumTrialPresentationActivity.START_PAGE;
        if (message != null && !message.isEmpty()) {
          AppUtils.makeCustomToast(activity, message, 1).show();
        }
        break;
    }
  }
}
