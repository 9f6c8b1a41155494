/*
 * Click handler that flips a given Switch, so that a click on another view toggles that switch.
 */
package app.epg;

import android.view.View;
import android.widget.Switch;

/**
 * Clic de VideoPlayerActivity_TV : bascule directement le Switch cible.
 */
public final class SwitchToggleClickListener implements View.OnClickListener {
    /**
     * The mode only picks a switch-case branch; every branch, default included, performs the same
     * toggle.
     */
    public final int mode;
    public final Switch toggle;

    /**
     * The target Switch is fixed at construction and never replaced, since the field is final.
     */
    public SwitchToggleClickListener(Switch toggle, int mode) {
        this.toggle = toggle;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // toggle() inverts the checked state, which fires any checked-change listener set
                // on the switch, just as a direct tap would.
                toggle.toggle();
                break;
            case 1:
                toggle.toggle();
                break;
            case 2:
                toggle.toggle();
                break;
            case 3:
                toggle.toggle();
                break;
            case 4:
                toggle.toggle();
                break;
            case 5:
                toggle.toggle();
                break;
            case 6:
                toggle.toggle();
                break;
            case 7:
                toggle.toggle();
                break;
            case 8:
                toggle.toggle();
                break;
            case 9:
                toggle.toggle();
                break;
            case 10:
                toggle.toggle();
                break;
            case 11:
                toggle.toggle();
                break;
            default:
                toggle.toggle();
                break;
        }
    }
}
