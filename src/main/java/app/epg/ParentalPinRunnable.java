/*
 * Posted work for GroupVisibilityListFragment, chosen by mode. Modes 0 and 1 both report the
 * enabled flag to onLoadingFinished. The constructor taking an EpgStore always selects the
 * remaining branch, which opens a parental PIN dialog: a verify dialog when enabled is true, and a
 * create-PIN dialog otherwise.
 */
package app.epg;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;

import app.dialog.GroupEntityCreator;
import app.session.EpgStore;

public final class ParentalPinRunnable implements Runnable {
    public final int mode;

    public final GroupVisibilityListFragment fragment;

    public final boolean enabled;

    /**
     * The plain constructor is for modes 0 and 1, which only forward enabled.
     */
    public ParentalPinRunnable(GroupVisibilityListFragment fragment, boolean enabled, int mode) {
        this.mode = mode; this.fragment = fragment; this.enabled = enabled;
    }

    /**
     * The store argument is not kept; this constructor always picks the PIN-dialog branch.
     */
    public ParentalPinRunnable(GroupVisibilityListFragment fragment, boolean enabled, EpgStore store) {
        this.mode = 2; this.fragment = fragment; this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                GroupVisibilityListFragment fragment2 = this.fragment;
                fragment2.onLoadingFinished(this.enabled);
                break;
            case 1:
                GroupVisibilityListFragment fragment1 = this.fragment;
                fragment1.onLoadingFinished(this.enabled);
                break;
            default:
                // Verify the existing parental PIN, or ask to create one first
                GroupVisibilityListFragment fragment = this.fragment;
                // requireActivity throws IllegalStateException on a detached fragment, so no
                // dialog is attempted once it is gone.
                if (fragment.isAdded()) {
                    if (this.enabled) {
                        // The same callback type is passed in two slots, both bound to the
                        // fragment.
                        GroupEntityCreator.showVerifyPinDialog(fragment.requireActivity(), fragment.lastRequestId, fragment.getString(R.string.dialog_parental_verify_title), fragment.getString(R.string.dialog_parental_verify_message), fragment.getString(R.string.dialog_parental_verify_button), new ParentalPinCallback(fragment), null, new ParentalPinCallback(fragment));
                    } else {
                        // Create path: GroupVisibilityTask mode 7 is built here and handed, with
                        // the fragment, to the callback run when a PIN is created.
                        GroupVisibilityTask taskMarker = new GroupVisibilityTask(fragment, 7);
                        GroupEntityCreator.showCreatePinDialog(fragment.requireActivity(), fragment.getString(R.string.dialog_create_pin_title), fragment.getString(R.string.dialog_parental_create_message), fragment.getString(R.string.dialog_create_pin_button), new androidx.media3.exoplayer.analytics.a_2(fragment, taskMarker, 23), null);
                    }
                }
                break;
        }
    }
}
