/*
 * Click handler for a custom User-Agent setting with two modes. Both modes require the fragment's
 * premiumActive flag and otherwise only show a message. Save (kind 0) stores the edited text under
 * custom_user_agent, or removes the key when the text is empty, while reset (kind 1) always
 * removes it and clears the input. Both then show config.getUserAgent() in the status view. The
 * two constructors differ only in parameter order, and that order selects the kind.
 */
package app.epg;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CallbackRouter;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

/** Save (kind 0) and reset (kind 1) buttons of the custom User-Agent setting. */
public final class UserAgentClickListener implements View.OnClickListener {
    public final int kind;
    public final PreferencesFragment fragment;
    public final EditText input;
    /**
     * Its target field must hold the SharedPreferences to edit, since it is cast to that type and
     * anything else throws ClassCastException.
     */
    public final CallbackRouter config;
    public final TextView statusView;

    public UserAgentClickListener(PreferencesFragment fragment, EditText input, CallbackRouter config, TextView statusView) {
        this.kind = 0;
        this.fragment = fragment;
        this.input = input;
        this.config = config;
        this.statusView = statusView;
    }

    /**
     * Same arguments as the save constructor in another order; this order selects reset mode.
     */
    public UserAgentClickListener(PreferencesFragment fragment, CallbackRouter config, TextView statusView, EditText input) {
        this.kind = 1;
        this.fragment = fragment;
        this.config = config;
        this.statusView = statusView;
        this.input = input;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.prefs_save));
                    return;
                }
                // Null text becomes an empty string, which then removes the stored value instead
                // of saving it.
                String userAgent = input.getText() != null ? input.getText().toString() : "";
                SharedPreferences prefs = (SharedPreferences) config.target;
                try {
                    if (TextUtils.isEmpty(userAgent)) {
                        prefs.edit().remove("custom_user_agent").apply();
                        Log.i("UserAgentConfig", "Custom User-Agent cleared, using default");
                    } else {
                        prefs.edit().putString("custom_user_agent", userAgent).apply();
                        Log.i("UserAgentConfig", "Custom User-Agent set: " + userAgent);
                    }
                } catch (Exception e) {
                    Log.e("UserAgentConfig", "Error setting custom User-Agent", e);
                }
                statusView.setText(config.getUserAgent());
                break;

            default:
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.prefs_reset));
                    return;
                }
                try {
                    ((SharedPreferences) config.target).edit().remove("custom_user_agent").apply();
                    Log.i("UserAgentConfig", "User-Agent reset to default");
                } catch (Exception e) {
                    Log.e("UserAgentConfig", "Error resetting User-Agent", e);
                }
                statusView.setText(config.getUserAgent());
                // The input is cleared only on reset; after a save the typed value stays in the
                // field.
                input.setText("");
                break;
        }
    }
}
