/*
 * Dismisses the dialog whose button was clicked. This happens for every kind value, so one class
 * serves as the OK handler of several alerts, such as the billing-unavailable notice in
 * SubscriptionActionRunnable.
 */
package app.customgroups;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.regex.Pattern;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
  public final int kind;

  public DismissDialogListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0:
        int noFlags = SubscriptionActivity.NO_FLAGS;
        break;
      case 1:
        Pattern pattern = AppIntroActivity.threeDigitCodePattern;
        break;
      default:
        break;
    }
    dialog.dismiss();
  }
}
