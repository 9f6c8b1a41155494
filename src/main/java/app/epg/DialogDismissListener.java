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

    /** Kind 8 (name rules step dialog): target is the dialog's "still showing" flag, cleared on dismiss. */
    public Object target;

    public DialogDismissListener(Object target, Object owner, int mode) {
        this.mode = mode;
        this.fragment = null;
        this.target = target;
        this.owner = owner;
    }

    /** Kind 3 (GroupListFragment rename dialog): owner is the name field whose keyboard is hidden. */
    public Object owner;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Both modes do the same thing: default focus is requested each time the dialog is
        // dismissed.
        switch (mode) {
            case 8:
                ((kotlin.jvm.internal.Ref.BooleanRef) target).element = false;
                break;
            case 3:
                ((com.albevo.wave_iptv.GroupListFragment) target).hideKeyboard((android.view.View) owner);
                break;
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
