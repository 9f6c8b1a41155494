package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * Dismiss listener that requests the fragment's default focus once a dialog closes.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public DialogDismissListener(ChannelVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Both modes do the same thing: default focus is requested each time the dialog is
        // dismissed.
        switch (mode) {
            case 0: {
                fragment.requestDefaultFocus();
                break;
            }
            default: {
                fragment.requestDefaultFocus();
                break;
            }
        }
    }
}
