/*
 * Hosts CloudSyncFragment in cloud_sync_container, applying ThemeColors before super.onCreate and
 * so before the layout is inflated.
 */
package com.albevo.wave_iptv.sync;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.theme.ThemeColors;

public class CloudSyncHostActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ThemeColors.applyTheme(this, getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync_host);

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment, and replacing it would build a new instance.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.cloud_sync_container, new CloudSyncFragment(), null)
                    .commit();
        }
    }
}
