package app.connection;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * D-pad keys of the connection menu, picked by kind: 0 the Id card and 2 the URL card (right
 * enters their form), 1 the URL load button, 3-6 the Xtream fields, 7-8 the URL fields (left goes
 * back to the method card; the password field's right goes to its visibility toggle), 9 the
 * password toggle (left goes back to the password field).
 */
public final class ConnectionMenuKeyListener implements View.OnKeyListener {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public ConnectionMenuKeyListener(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        ConnectionMenuSlideFragment f = fragment;
        switch (kind) {
            case 0:
                return enterOnRight(keyCode, event, f.serverInput);
            case 2:
                return enterOnRight(keyCode, event, f.urlInput);
            case 1:
            case 7:
            case 8:
                return f.handleDpadKey(keyCode, event, () -> focus(f.urlMethodCard), null);
            case 3:
            case 4:
            case 6:
                return f.handleDpadKey(keyCode, event, () -> focus(f.idMethodCard), null);
            case 5:
                return f.handleDpadKey(keyCode, event, () -> focus(f.idMethodCard),
                        f.passwordEndIcon != null ? new ConnectionMenuRunnable(f, 5) : null);
            case 9:
                return f.handleDpadKey(keyCode, event, () -> focus(f.passwordInput), null);
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }

    private static boolean enterOnRight(int keyCode, KeyEvent event, View target) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || target == null || target.getVisibility() != View.VISIBLE
                || !target.isShown()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            target.requestFocus();
        }
        return true;
    }

    private static void focus(View view) {
        if (view != null) view.requestFocus();
    }
}
