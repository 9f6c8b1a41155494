/*
 * Click handler for the premium trial presentation screen, picked by kind. Kind 0 drives the next
 * button. It moves the pager forward until the third page, then tries to activate the free trial
 * through the view model's SubscriptionManager. It reports the outcome through trialLiveData,
 * premiumLiveData and loadingLiveData for observers such as TrialActivationObserver. Any other
 * kind opens an exit confirmation dialog with stay and exit buttons.
 */
package app.customgroups;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;

import app.analytics.DialogCancelListener;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.epg.ClickDispatcher2;
import app.epg.DialogShowHandler;
import app.epg.FocusKeyListener;
import app.session.SubscriptionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;

public final class TrialClickListener implements View.OnClickListener {
  public final int kind;
  public final PremiumTrialPresentationActivity activity;

  public TrialClickListener(PremiumTrialPresentationActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        PremiumTrialPresentationActivity activity0 = activity;
        // Next page until the last one, then the trial activation.
        if (activity0.currentPage < 2) {
          activity0.viewPager.setCurrentItem(activity0.currentPage + 1);
          break;
        } else {
          // Eligibility is checked first on the SubscriptionManager singleton. An ineligible user
          // gets a toast, and the screen closes without touching the view model.
          if (!SubscriptionManager.getInstance(activity0).isEligibleForFreeTrial()) {
                AppUtils.makeCustomToast(
                        activity0, activity0.getString(R.string.trial_already_used_message), 1)
                .show();
            activity0.finish();
            return;
          }
          PremiumTrialViewModel viewModel = activity0.viewModel;
          MutableLiveData trialDataField = viewModel.trialLiveData;
          SubscriptionManager subscriptionManager = viewModel.premiumRepository;
          MutableLiveData loadingDataField = viewModel.loadingLiveData;
          // loadingLiveData is set to true before any work and set back to false on every path
          // below, including the exception path.
          loadingDataField.setValue(Boolean.valueOf(true));
          try {
            // Eligibility is checked again on the view model's repository. An already available
            // subscription is reported as a message instead of having a trial granted on top of
            // it.
            if (subscriptionManager.isEligibleForFreeTrial()) {
              if (subscriptionManager.isSubscriptionAvailable()) {
                trialDataField.setValue("Vous avez déjà un accès Premium actif.");
                loadingDataField.setValue(Boolean.valueOf(false));
              } else {
                // Setting premiumLiveData to true after grantFreeTrial is the success signal.
                // setValue needs the main thread, which a click handler runs on.
                subscriptionManager.grantFreeTrial();
                viewModel.premiumLiveData.setValue(Boolean.valueOf(true));
                loadingDataField.setValue(Boolean.valueOf(false));
              }
            } else {
              trialDataField.setValue(viewModel.getApplication().getString(R.string.trial_already_used_message));
              loadingDataField.setValue(Boolean.valueOf(false));
            }
            break;
          } catch (Exception exception) {
            // Any exception from the repository becomes a message with its text appended, so the
            // user sees why activation failed.
            trialDataField.setValue("Erreur lors de l'activation du test : " + exception.getMessage());
            loadingDataField.setValue(Boolean.valueOf(false));
            break;
          }
        }
      default:
        activity0 = activity;
        int noFlags = PremiumTrialPresentationActivity.START_PAGE;
        AlertBuilder alertBuilder = new AlertBuilder(activity0);
        View inflate =
            activity0
                .getLayoutInflater()
                .inflate(R.layout.dialog_trial_exit_confirmation, null);
        alertBuilder.setView(inflate);
        alertBuilder.params.cancelable = false;
        AppDialog appDialog = alertBuilder.create();
        // The transparent background and the keep-screen-on flag are applied only when create
        // returned a dialog that has a window.
        if (appDialog.getWindow() != null) {
          appDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
          appDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The buttons are looked up in the inflated view passed to setView. Both ids must exist in
        // dialog_trial_exit_confirmation, or the listener calls below fail.
        Button btnStay = (Button) inflate.findViewById(R.id.btnStay);
        Button btnExit = (Button) inflate.findViewById(R.id.btnExit);
        btnStay.setOnClickListener(new DialogCancelListener(appDialog, 14));
        btnExit.setOnClickListener(new ClickDispatcher2(activity0, appDialog, 27));
        inflate.setOnKeyListener(new FocusKeyListener(appDialog, btnExit, btnStay, 3));
        appDialog.setOnShowListener(new DialogShowHandler(inflate, btnStay, btnExit));
        appDialog.show();
        break;
    }
  }
}
