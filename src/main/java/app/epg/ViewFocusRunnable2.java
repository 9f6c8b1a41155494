/*
 * Deferred focus work for a view in EpgChannelAssignmentListFragment, chosen by mode. Mode 0
 * focuses the view, mode 1 focuses it and raises the soft keyboard, and any other mode hands the
 * view to the fragment's setFocusedView. Each branch checks its conditions when it runs, since the
 * fragment or view may have changed state after the runnable was posted.
 */
package app.epg;

import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;


import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

public final class ViewFocusRunnable2 implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentListFragment fragment;
    public final View view;

    public ViewFocusRunnable2(EpgChannelAssignmentListFragment fragment, View v, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.view = v;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Requests focus only while the fragment is added and the view is attached and
                // focusable; otherwise nothing happens.
                if (this.fragment.isAdded()) {
                    View view = this.view;
                    if (view.isAttachedToWindow() && view.isFocusable()) {
                        view.requestFocus();
                    }
                }
                break;
            case 1:
                Fragment fragment = this.fragment;
                fragment.getClass();
                View view2 = this.view;
                if (view2.isAttachedToWindow()) {
                    if (!view2.isFocused()) {
                        view2.requestFocus();
                    }
                    // The keyboard is requested two ways: through InputMethodManager, and, when
                    // the fragment's activity has a window, through the window insets controller
                    // for the IME type.
                    InputMethodManager imm = (InputMethodManager) view2.getContext().getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(view2, 0);
                    }
                    if (fragment.isAdded() && fragment.getActivity() != null && fragment.getActivity().getWindow() != null) {
                        Window window = fragment.getActivity().getWindow();
                        new androidx.core.view.WindowInsetsControllerCompat(window, view2).show(androidx.core.view.WindowInsetsCompat.Type.ime());
                    }
                }
                break;
            default:
                EpgChannelAssignmentListFragment fragment2 = this.fragment;
                fragment2.getClass();
                View view3 = this.view;
                // Skips the call when the view already has focus.
                if (!view3.isFocused()) {
                    fragment2.setFocusedView(view3, false);
                }
                break;
        }
    }
}
