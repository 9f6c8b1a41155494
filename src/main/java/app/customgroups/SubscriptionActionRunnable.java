/*
 * Runs one of several subscription-screen actions on a SubscriptionActivity, picked by kind:
 * moving focus to the redeem code field or button, restoring purchases, showing a
 * billing-unavailable alert, syncing the user profile after sign-in, or refreshing the
 * subscription state. Instances are queued by other code, for example by CloudSyncCallback through
 * SubscriptionManager.runOnMainThread, and kind 0 simply runs kind 2 inline. The activity fields
 * it touches, such as restoreInProgress and the view references, are shared with the activity. The
 * restore branch guards on restoreInProgress, and the focus branch guards on the activity's
 * lifecycle and busy flags.
 */
package app.customgroups;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.MutableLiveData;

import app.dialog.AlertBuilder;
import com.albevo.wave_iptv.managers.BillingManager;
import app.session.SubscriptionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

public final class SubscriptionActionRunnable implements Runnable {
  public final int kind;
  public final SubscriptionActivity activity;

  public SubscriptionActionRunnable(SubscriptionActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void run() {
    SubscriptionActivity subscriptionActivity = activity;
    switch (kind) {
      case 0:
        int noFlags = SubscriptionActivity.NO_FLAGS;
        // Kind 0 delegates to the restore-purchases branch by running a new instance
        // synchronously.
        new SubscriptionActionRunnable(subscriptionActivity, 2).run();
        break;
      case 1:
        int actionFlags = SubscriptionActivity.NO_FLAGS;
        // Focus is moved only while the activity is not finishing, destroyed or paused and no
        // action is in progress, so a post that arrives after the screen closed or during an
        // action changes nothing.
        if (!subscriptionActivity.isFinishing()
            && !subscriptionActivity.isDestroyed()
            && !subscriptionActivity.paused
            && !subscriptionActivity.actionInProgress) {
          // The code field loses focus and its cursor first, so the cursor does not stay visible
          // once focus leaves the field.
          View fireInput = subscriptionActivity.fireCodeInput;
          if (fireInput != null) {
            fireInput.clearFocus();
            subscriptionActivity.fireCodeInput.setCursorVisible(false);
          }
          View fireRedeemButton = subscriptionActivity.fireRedeemButton;
          // The redeem button gets focus only if it exists, is on screen, is enabled and is
          // focusable. Otherwise the activity picks its own initial focus target.
          if (fireRedeemButton == null
              || !fireRedeemButton.isShown()
              || !subscriptionActivity.fireRedeemButton.isEnabled()
              || !subscriptionActivity.fireRedeemButton.isFocusable()) {
            subscriptionActivity.requestInitialFocus();
          } else {
            subscriptionActivity.fireRedeemButton.requestFocus();
          }
        }
        break;
      case 2:
        // Restores the purchases once, while no restore is running.
        if (!subscriptionActivity.restoreInProgress
            && subscriptionActivity.subscriptionViewModel != null) {
          // The flag is set before any UI change, so a second run is ignored while it stays true.
          // Nothing in this branch clears it, so a later restore runs only after other code resets
          // it.
          subscriptionActivity.restoreInProgress = true;
          View restoreButton = subscriptionActivity.restorePurchasesButton;
          if (restoreButton != null) {
            restoreButton.setEnabled(false);
          }
          View loadingProgressBar = subscriptionActivity.loadingProgressBar;
          if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
          }
          AppUtils.makeCustomToast(
                  subscriptionActivity,
                  subscriptionActivity.getString(R.string.status_restauration_des_achats_en_cours),
                  0)
              .show();
          SubscriptionManager viewModelManager =
              subscriptionActivity.subscriptionViewModel.premiumRepository;
          // postValue can be called from any thread. When the repository is null, no message is
          // posted and the restore flag stays set.
          if (viewModelManager != null) {
            BillingManager helper = BillingManager.getInstance(viewModelManager.context);
            MutableLiveData<String> messageLiveData = viewModelManager.messageLive;
            Context context = viewModelManager.context;
            if (helper == null) {
              messageLiveData.postValue(
                  context.getString(R.string.error_service_facturation_indisponible));
            } else {
              messageLiveData.postValue(
                  context.getString(R.string.error_service_facturation_indisponible));
            }
          }
        }
        break;
      case 3:
        // fireCodeInput must be set. selectAll selects the current text so that new input replaces
        // it.
        subscriptionActivity.fireCodeInput.requestFocus();
        subscriptionActivity.fireCodeInput.setCursorVisible(true);
        subscriptionActivity.fireCodeInput.selectAll();
        InputMethodManager inputMethodManager =
            (InputMethodManager) subscriptionActivity.getSystemService("input_method");
        // showSoftInput returns false when the keyboard was not shown; toggleSoftInput is then
        // used as a second attempt to open it.
        if (inputMethodManager != null
            && !inputMethodManager.showSoftInput(subscriptionActivity.fireCodeInput, 0)) {
          inputMethodManager.toggleSoftInput(0, 0);
        }
        break;
      case 4:
        int unavailableFlags = SubscriptionActivity.NO_FLAGS;
        // Any exception while building or showing the alert is caught and dropped, so the alert is
        // best effort.
        try {
          new AlertBuilder(subscriptionActivity)
              .setTitle(subscriptionActivity.getString(R.string.dialog_mode_developpement))
              .setMessage(
                  subscriptionActivity.getString(
                      R.string.dialog_le_service_google_play_billing_nest_pas_disponible))
              .setPositiveButton(
                  android.R.string.ok, new DismissDialogListener(0))
              .setIcon(android.R.drawable.ic_dialog_info)
              .show();
        } catch (Exception ignored) {
        }
        break;
      case 5:
        // Starts the profile sync with the Google sign-in tag. premiumManager must be non-null,
        // which CloudSyncCallback checks before posting this kind.
        subscriptionActivity.premiumManager.syncUserProfile("subscription_google_auth");
        break;
      default:
        int subscriptionFlags = SubscriptionActivity.NO_FLAGS;
        // Any kind above 5, and any negative kind, refreshes the subscription state.
        subscriptionActivity.refreshSubscriptionState();
        break;
    }
  }
}
