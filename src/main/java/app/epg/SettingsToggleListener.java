/*
 * Saves playlist settings switches. Mode 0 stores auto_update; turning it on refreshes the update
 * time, and turning it off cancels the unique WorkManager job and shows a confirmation. Mode 1
 * stores keep_favorites, and any other mode saves the update types.
 */
package app.epg;

import android.content.Context;
import android.widget.CompoundButton;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;

// Lambda listeners extracted from PlaylistGeneralFragment
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PlaylistGeneralFragment fragment;

    public SettingsToggleListener(PlaylistGeneralFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean checked) {
        switch (mode) {
            case 0: { // auto_update
                final PlaylistGeneralFragment f = fragment;
                f.savePreference("auto_update", checked);
                if (checked) {
                    f.refreshAutoUpdateTime();
                } else {
                    // Without a context, WorkManager cannot be reached, so the job is left as it
                    // is.
                    final Context ctx = f.getContext();
                    if (ctx != null) {
                        try {
                            androidx.work.WorkManager.getInstance(ctx).cancelUniqueWork("auto_update_work");
                            // The confirmation dialog is shown only while the fragment is attached
                            // to an activity. Exceptions from cancelling or showing are ignored.
                            if (f.getActivity() != null && f.isAdded()) {
                                f.showSuccessDialog(f.getString(R.string.text_mise_a_jour_automatique_desactivee));
                            }
                        } catch (Exception ignored) {}
                    }
                }
                return;
            }
            case 1: { // keep_favorites
                fragment.savePreference("keep_favorites", checked);
                return;
            }
            default: {
                fragment.saveUpdateTypes();
                return;
            }
        }
    }
}
