/*
 * Each mode checks the view's state at the moment run() executes, not when the runnable was built.
 * Mode 0 is the only mode that opens the soft keyboard, and it uses two routes: InputMethodManager
 * and the window insets controller.
 */
package app.epg;

import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

/**
 * Focus requests for views of EpgChannelAssignmentEditorFragment. Mode 0 focuses the view and
 * shows the soft keyboard, mode 1 updates the fragment when the view is not focused, any other
 * mode requests focus while the view is still attached and focusable.
 */
public final class FocusRequestRunnable2 implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final View view;

    public FocusRequestRunnable2(EpgChannelAssignmentEditorFragment fragment, View view, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                View v = view;
                EpgChannelAssignmentEditorFragment mainActivity = fragment;
                mainActivity.getClass();
                // A detached view gets neither focus nor the keyboard, so the step is dropped.
                if (!v.isAttachedToWindow()) {
                    return;
                }
                // Skipping requestFocus on an already focused view avoids a needless focus change
                // event.
                if (!v.isFocused()) {
                    v.requestFocus();
                }
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE. A null manager
                // skips only this route, not the insets route below.
                InputMethodManager q = (InputMethodManager) v.getContext().getSystemService("input_method");
                if (q != null) {
                    q.showSoftInput(v, 0);
                }
                // The insets controller needs the host activity's window. It is used only while
                // the fragment is added and has an activity with a window; otherwise only
                // showSoftInput was tried.
                if (mainActivity.isAdded() && mainActivity.getActivity() != null && mainActivity.getActivity().getWindow() != null) {
                    Window window = mainActivity.getActivity().getWindow();
                    new androidx.core.view.WindowInsetsControllerCompat(window, v).show(androidx.core.view.WindowInsetsCompat.Type.ime());
                    return;
                }
                return;
            }
            case 1: {
                View v = view;
                EpgChannelAssignmentEditorFragment mainActivity2 = fragment;
                mainActivity2.getClass();
                // focusView is reached only for an unfocused view, and always with false as its
                // second argument.
                if (!v.isFocused()) {
                    mainActivity2.focusView(v, false);
                }
                return;
            }
            default: {
                // All three checks must pass. A fragment that has been removed, or a view that is
                // detached or not focusable, makes this mode do nothing.
                if (fragment.isAdded() && view.isAttachedToWindow() && view.isFocusable()) {
                    view.requestFocus();
                }
                return;
            }
        }
    }
}
