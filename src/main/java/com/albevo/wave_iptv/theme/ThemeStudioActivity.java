/*
 * Hosts ThemeStudioFragment and guards leaving it. The activity-scoped ThemeStudioViewModel holds
 * a dirtyData value; back with unsaved changes shows a discard confirmation, while a clean exit
 * finishes with a result.
 */
package com.albevo.wave_iptv.theme;


import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.R;

import app.epg.ClickListener;

import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertBuilder;

import obrafen.ui.DialogStyler;

public class ThemeStudioActivity extends BaseActivity {

    public static final int defaultValue = 0;

    public ThemeStudioViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ViewModel scoped to this activity is kept across configuration changes, so dirtyData
        // survives rotation.
        viewModel = (ThemeStudioViewModel) new ViewModelProvider(this).get(ThemeStudioViewModel.class);
        setContentView(R.layout.activity_theme_studio_host);

        // The fragment is added only on first creation; a recreated activity gets it back from the
        // fragment manager.
        if (savedInstanceState == null) {
            ThemeStudioFragment fragment = new ThemeStudioFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.replace(R.id.themeStudioFragmentContainer, fragment, null);
            tx.commit();
        }
    }

    @Override
    public final void onBackPressed() {
        if (viewModel != null) {
            Boolean dirty = (Boolean) viewModel.dirtyData.getValue();
            // A null value counts as clean. When the data is dirty, the positive button gets a
            // ClickListener and cancel only dismisses the dialog; the early return keeps the
            // activity open.
            if (dirty != null && dirty) {
                AlertBuilder builder = DialogStyler.createBuilder(this);
                builder.setTitle(R.string.theme_studio_discard_title);
                builder.setMessage(R.string.theme_studio_discard_message);
                DialogStyler.styleDialog(
                        builder.setPositiveButton(R.string.theme_studio_discard_confirm, new ClickListener(this, 6))
                                .setNegativeButton(android.R.string.cancel, null),
                        null).show();
                return;
            }
        }

        // The clean path skips super.onBackPressed and finishes with RESULT_OK, with
        // extra_return_focus_target set to "studio" for the caller.
        Intent result = new Intent();
        result.putExtra("extra_return_focus_target", "studio");
        setResult(RESULT_OK, result);
        finish();
    }
}
