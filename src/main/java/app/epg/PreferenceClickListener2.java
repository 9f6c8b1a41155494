/*
 * Click handler for the two player choices in preferences. Mode 0 is the external player and any
 * other mode is the trailer player. Without premium it only shows a message naming the default
 * player. With premium it opens the player picker and passes the row's icon and status views for
 * the picker to update.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

public final class PreferenceClickListener2 implements View.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView statusView;
    public final ImageView iconView;

    public PreferenceClickListener2(PreferencesFragment fragment, TextView statusView, ImageView iconView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.statusView = statusView;
        this.iconView = iconView;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                PreferencesFragment f = fragment;
                if (!f.premiumActive) {
                    f.showMessage(f.getString(R.string.prefs_external_player_default));
                } else {
                    // The final argument tells the picker which setting to change: false here for
                    // the external player, true below for the trailer player.
                    f.showPlayerPicker(iconView, statusView, false);
                }
                break;
            default:
                PreferencesFragment f2 = fragment;
                if (!f2.premiumActive) {
                    f2.showMessage(f2.getString(R.string.prefs_trailer_player_default));
                } else {
                    f2.showPlayerPicker(iconView, statusView, true);
                }
                break;
        }
    }
}
