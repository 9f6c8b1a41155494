/*
 * Click handler for subscription buttons, where type selects the action. Types 0, 1 and 5 open the
 * subscription screen. Types 3 and 6 open it with extras asking it to restore purchases and close
 * on success. Types 2, 4 and any other value open the free-trial presentation when
 * SubscriptionManager reports eligibility, and otherwise show the trial-already-used dialog. Types
 * 1 and 2 close the premium overlay, while the rest dismiss the current dialog. Every path ends
 * with pause() on the StateListener.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.session.SubscriptionManager;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

public final class SubscribeClickListener implements View.OnClickListener {

    public final int type;
    public final Activity activity;
    public final StateListener dialog;

    public SubscribeClickListener(Activity activity, StateListener dlg, int type) {
        this.type = type;
        this.activity = activity;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
            {
                // The stored activity serves as the Intent context, and the new screen is started
                // before the overlay or dialog is closed.
                activity.startActivity(new Intent(activity, SubscriptionActivity.class));
                AppUtils.dismissCurrentDialog();
                dialog.pause();
                break;
            }
            case 1:
            {
                activity.startActivity(new Intent(activity, SubscriptionActivity.class));
                AppUtils.closePremiumOverlay();
                dialog.pause();
                break;
            }
            case 2:
            {
                // Eligibility is read at click time, so it reflects the subscription state when
                // the button is pressed.
                SubscriptionManager manager = SubscriptionManager.getInstance(activity);
                if (manager.isEligibleForFreeTrial()) {
                    activity.startActivity(new Intent(activity, PremiumTrialPresentationActivity.class));
                    AppUtils.closePremiumOverlay();
                } else {
                    AppUtils.showTrialAlreadyUsedDialog(activity);
                    AppUtils.closePremiumOverlay();
                }
                dialog.pause();
                break;
            }
            case 3:
            {
                // Ouvre l'abonnement en restaurant automatiquement les achats
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                // These string keys must match what the receiving activity reads; type 6 repeats
                // the same pair.
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true);
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
                activity.startActivity(intent);
                AppUtils.dismissCurrentDialog();
                dialog.pause();
                break;
            }
            case 4:
            {
                // Same trial check as type 2, but it dismisses the current dialog instead of
                // closing the premium overlay.
                SubscriptionManager manager = SubscriptionManager.getInstance(activity);
                if (manager.isEligibleForFreeTrial()) {
                    activity.startActivity(new Intent(activity, PremiumTrialPresentationActivity.class));
                    AppUtils.dismissCurrentDialog();
                    dialog.pause();
                } else {
                    AppUtils.showTrialAlreadyUsedDialog(activity);
                    AppUtils.dismissCurrentDialog();
                    dialog.pause();
                }
                break;
            }
            case 5:
            {
                activity.startActivity(new Intent(activity, SubscriptionActivity.class));
                AppUtils.dismissCurrentDialog();
                dialog.pause();
                break;
            }
            case 6:
            {
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true);
                intent.putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
                activity.startActivity(intent);
                AppUtils.dismissCurrentDialog();
                dialog.pause();
                break;
            }
            // Any type outside 0 to 6, such as 7 or -1, behaves exactly like type 4.
            default:
            {
                SubscriptionManager manager = SubscriptionManager.getInstance(activity);
                if (manager.isEligibleForFreeTrial()) {
                    activity.startActivity(new Intent(activity, PremiumTrialPresentationActivity.class));
                    AppUtils.dismissCurrentDialog();
                    dialog.pause();
                } else {
                    AppUtils.showTrialAlreadyUsedDialog(activity);
                    AppUtils.dismissCurrentDialog();
                    dialog.pause();
                }
            }
        }
    }

}
