package app.epg;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SettingsActivity;

/**
 * Watches the fragments of SettingsActivity: while focus belongs to the navigation menu
 * (focusRestorePending), a page that has just created its views does not keep focus; the checked
 * menu item is highlighted again (SettingsActivity.restoreNavSelection).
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
        view.post(activity::restoreNavSelection);
    }
}
