package app.epg;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SettingsActivity;

/**
 * Watches the fragments of SettingsActivity: once the page picked in the navigation menu has its
 * views, focus moves from the menu into that page (SettingsActivity.rememberFocusForBack).
 */
public final class SettingsFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    public final SettingsActivity activity;

    public SettingsFragmentCallbacks(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
        if (fragment.getId() != R.id.settings_container || !activity.focusRestorePending) {
            return;
        }
        view.post(activity::rememberFocusForBack);
    }
}
