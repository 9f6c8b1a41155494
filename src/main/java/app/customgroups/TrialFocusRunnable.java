/*
 * Moves focus onto one of two dialog buttons, picked by kind. Kind 0 focuses the first button and
 * schedules kind 1 on it 100 ms later; kind 1 refocuses the first button only if neither button
 * holds focus by then. The remaining kinds focus whichever button is visible, checking the first
 * button before the second, and post a ButtonFocusTask on it after 100 ms. Kind 3 does this only
 * while AppUtils.premiumOverlayActive is set.
 */
package app.customgroups;

import android.util.Log;
import android.widget.Button;

import app.analytics.ButtonFocusTask;
import app.util.AppUtils;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

public final class TrialFocusRunnable implements Runnable {
  public final int kind;
  public final Button primaryButton;
  public final Button secondaryButton;

  /**
   * The second parameter becomes secondaryButton. A kind 0 run passes both buttons unchanged to
   * its follow-up.
   */
  public TrialFocusRunnable(Button primaryButton, Button applyButton, int kind) {
    this.kind = kind;
    this.primaryButton = primaryButton;
    this.secondaryButton = applyButton;
  }

  @Override
  public final void run() {
    Button selectButton = secondaryButton;
    Button stayButton = primaryButton;
    switch (kind) {
      case 0:
        int page = PremiumTrialPresentationActivity.START_PAGE;
        stayButton.requestFocus();
        // Checks the focus again shortly after.
        stayButton.postDelayed(new TrialFocusRunnable(stayButton, selectButton, 1), 100L);
        break;
      case 1:
        int startPage = PremiumTrialPresentationActivity.START_PAGE;
        // Focus already held by either button is left in place, so a move the user made in the
        // meantime is kept.
        if (!stayButton.hasFocus() && !selectButton.hasFocus()) {
          stayButton.requestFocus();
          Log.d("TrialDialog", "Focus forcé sur btnStay");
        }
        break;
      case 2:
        // Visibility 0 is View.VISIBLE. A button that is invisible or gone is skipped, and if
        // neither button is visible nothing happens.
        if (stayButton.getVisibility() == 0) {
          stayButton.requestFocus();
          stayButton.postDelayed(new ButtonFocusTask(stayButton, 5), 100L);
        } else if (selectButton.getVisibility() == 0) {
          selectButton.requestFocus();
          selectButton.postDelayed(new ButtonFocusTask(selectButton, 6), 100L);
        }
        break;
      case 3:
        if (AppUtils.premiumOverlayActive) {
          if (stayButton.getVisibility() == 0) {
            stayButton.requestFocus();
            stayButton.postDelayed(new ButtonFocusTask(stayButton, 7), 100L);
          } else if (selectButton.getVisibility() == 0) {
            selectButton.requestFocus();
            selectButton.postDelayed(new ButtonFocusTask(selectButton, 8), 100L);
          }
        }
        break;
      default:
        if (stayButton.getVisibility() == 0) {
          stayButton.requestFocus();
          stayButton.postDelayed(new ButtonFocusTask(stayButton, 3), 100L);
        } else if (selectButton.getVisibility() == 0) {
          selectButton.requestFocus();
          selectButton.postDelayed(new ButtonFocusTask(selectButton, 4), 100L);
        }
        break;
    }
  }
}
