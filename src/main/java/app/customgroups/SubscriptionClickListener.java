/*
 * Routes each click on the subscription screen to an action chosen by the kind fixed at
 * construction, so one class serves every button and the code field of that screen. Kinds 1 and 4
 * share the input handler. Kind 2 either opens the input or sends the code, depending on what is
 * typed. Kind 3 and any unlisted kind fall to the revoke branch, which asks for confirmation
 * first. All state read here, the input field and the revoke flags, lives on the activity.
 */
package app.customgroups;

import android.view.View;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.epg.ClickListener;
import app.epg.DialogShowListener4;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Clicks of the subscription screen, picked by kind: 0 restore purchases, 1 enter a premium code,
 * 2 redeem the typed code, 3 revoke this device (after a confirmation), 4 the code field.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final SubscriptionActivity activity;
    public final int kind;

    public SubscriptionClickListener(SubscriptionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SubscriptionActivity screen = activity;
        switch (kind) {
            case 0:
                new SubscriptionActionRunnable(screen, 2).run();
                break;
            case 1:
            case 4:
                screen.showFireRedeemInput();
                break;
            case 2:
                // With nothing typed yet the click opens the input; otherwise the code is sent.
                if (screen.fireCodeInput == null || screen.fireCodeInput.getText() == null
                        || screen.fireCodeInput.getText().toString().trim().isEmpty()) {
                    screen.showFireRedeemInput();
                } else {
                    screen.submitFireRedeemCode();
                }
                break;
            default: {
                // Nothing happens when revoking is not allowed or an action is already running;
                // actionInProgress is kept current by SubscriptionObserver kind 0.
                if (!screen.canRevoke || screen.actionInProgress) {
                    return;
                }
                AppDialog dialog = new AlertBuilder(screen)
                        .setTitle(screen.getString(R.string.fire_revoke_device_confirm_title))
                        .setMessage(screen.getString(R.string.fire_revoke_device_confirm_message))
                        .setPositiveButton(screen.getString(android.R.string.ok), new ClickListener(screen, 7))
                        .setNegativeButton(screen.getString(android.R.string.cancel), null)
                        .create();
                // The show listener is attached before show() so it is in place for this showing.
                dialog.setOnShowListener(new DialogShowListener4(screen, dialog, 10));
                dialog.show();
                break;
            }
        }
    }
}
