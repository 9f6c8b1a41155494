/*
 * Moves focus to a field of IdFragment: the server URL field for kind 0 and the password field for
 * any other kind. It logs whether requestFocus succeeded.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.IdFragment;

public final class IdFocusRunnable implements Runnable {
    public final int kind;
    public final IdFragment fragment;

    public IdFocusRunnable(IdFragment idFragment, int kind) {
        this.kind = kind;
        this.fragment = idFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // requestFocus returns false when the view cannot take focus, for example when it
                // is not visible or not focusable, so the warning records a focus move that did
                // not happen.
                if (this.fragment.urlEditText.requestFocus()) {
                    Log.d("IdFragment", "RequestFocus successful for editTextServerUrl");
                    return;
                } else {
                    Log.w("IdFragment", "RequestFocus FAILED for editTextServerUrl");
                    return;
                }
            default:
                Log.d("IdFragment", "Executing requestFocus post runnable for Password field (UP nav)");
                if (this.fragment.passwordEditText.requestFocus()) {
                    Log.d("IdFragment", "RequestFocus successful for editTextPassword (UP nav)");
                    return;
                } else {
                    Log.w("IdFragment", "RequestFocus FAILED for editTextPassword (UP nav)");
                    return;
                }
        }
    }
}
