/*
 * Key listener for the playlist loading screen that moves focus downward by hand on D-pad Down.
 * The mode selects the target: 0 is the Load button when the QR connection fragment exists, 1 is
 * the ID fragment's URL field, and 2 is the direct URL fragment's URL field. Returning true
 * consumes the key. Returning false lets Android's normal focus search handle it.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

public final class M3uLoadKeyListener implements View.OnKeyListener {
    public final M3ULoadingActivity activity;
    public final int mode;

    public M3uLoadKeyListener(M3ULoadingActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent ev) {
        M3ULoadingActivity activity = this.activity;
        // Key-up events and every other key are left to the default handling.
        if (ev.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
        int mode = this.mode;
        if (mode == 0 && activity.qrConnectionFragment != null) {
            Button btnLoad = (Button) activity.findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.requestFocus();
                return true;
            }
            // If the Load button is missing from the layout, the key is not consumed, so default
            // navigation still works.
            return false;
        }
        if (mode == 1) {
            IdFragment fragment = activity.idFragment;
            if (fragment != null) {
                fragment.requestUrlFocus();
                return true;
            }
        }
        if (mode == 2) {
            DirectUrlFragment directFragment = activity.directUrlFragment;
            if (directFragment != null) {
                directFragment.requestUrlFocus();
                return true;
            }
        }
        // Also reached when mode 0 has no QR fragment, or when the selected fragment is null.
        return false;
    }
}
