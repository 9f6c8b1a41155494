package app.connection;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment;

/**
 * Key listener of the Xtream password field (kind 0): Enter or the D-pad centre key moves focus to
 * the validate button, so a remote user goes on from the last field without the soft keyboard.
 */
public final class PasswordKeyListener implements View.OnKeyListener {
    public final IdConnectionFragment fragment;
    public final int kind;

    public PasswordKeyListener(IdConnectionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (kind != 0) throw new IllegalStateException("Unknown kind " + kind);
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && fragment.validateButton != null) {
            fragment.validateButton.requestFocus();
        }
        return true;
    }
}
