package app.epg;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

/**
 * A target picked by kind. Kinds 19 (channels), 20 (series), 21 (episodes) and 22 (films) name the
 * DAO that a playlist update inserts its batches into ({@link #dao}); kinds 15 (subscription
 * screen), 17 (cloud sync screen) and 18 (connection menu) receive the Google sign-in result; kind 2 is the global
 * search's error handler when the channel of a program could not be found.
 */
public final class DaoBatchTarget implements ActivityResultCallback<Object>, io.reactivex.rxjava3.functions.Consumer<Object>,
        androidx.core.view.OnApplyWindowInsetsListener, app.theme.SelectionCallback {
    public final Object dao;
    public final int kind;

    public DaoBatchTarget(Object dao, int kind) {
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object output) {
        GoogleSignInAccount account = signedInAccount((ActivityResult) output);
        switch (kind) {
            case 15:
                ((SubscriptionActivity) dao).signInWithGoogle(account, false);
                break;
            case 17: {
                CloudSyncFragment fragment = (CloudSyncFragment) dao;
                if (fragment.viewModel != null) {
                    fragment.viewModel.signInWithGoogle(account);
                }
                break;
            }
            case 18: {
                com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment fragment =
                        (com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment) dao;
                if (fragment.cloudSyncViewModel != null) {
                    fragment.cloudSyncViewModel.signInWithGoogle(account);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The account of a completed Google sign-in (the result intent's "googleSignInAccount" extra),
     * or null when it was cancelled or failed.
     */
    public static GoogleSignInAccount signedInAccount(ActivityResult result) {
        Intent data = result == null ? null : result.getData();
        if (result == null || result.getResultCode() != Activity.RESULT_OK || data == null) {
            return null;
        }
        try {
            return data.getParcelableExtra("googleSignInAccount");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Kind 2: the program's channel lookup failed, so the result cannot be opened. Kind 4: the
     * playlists that the multi-playlist auto-update covers, loaded by the settings screen.
     */
    @Override
    public void accept(Object error) {
        if (kind == 4) {
            showAutoUpdatePlaylists((com.albevo.wave_iptv.PlaylistSettingsFragment) dao, (java.util.List<?>) error);
            return;
        }
        if (kind != 2) {
            throw new UnsupportedOperationException("DaoBatchTarget kind " + kind + " is not an error handler");
        }
        SearchResultAdapter adapter = (SearchResultAdapter) dao;
        android.util.Log.w("GlobalSearchAdapter", "channel lookup for a program failed", (Throwable) error);
        android.widget.Toast.makeText(adapter.activity,
                adapter.activity.getString(com.albevo.wave_iptv.R.string.toast_impossible_douvrir_cet_element),
                android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Kind 4: lists the user's playlists that the multi-playlist auto-update will refresh, one
     * name a line; with none, says that the user has no playlist.
     */
    private static void showAutoUpdatePlaylists(com.albevo.wave_iptv.PlaylistSettingsFragment fragment, java.util.List<?> playlists) {
        if (!fragment.isAdded()) {
            return;
        }
        if (playlists == null || playlists.isEmpty()) {
            fragment.showErrorDialog(fragment.getString(com.albevo.wave_iptv.R.string.toast_no_playlists_for_user));
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Object item : playlists) {
            com.albevo.wave_iptv.entity.PlaylistEntity playlist = (com.albevo.wave_iptv.entity.PlaylistEntity) item;
            if (names.length() > 0) names.append('\n');
            names.append(playlist.getName());
        }
        fragment.showSuccessDialog(names.toString());
    }

    /** Kind 16: EditEpgSourceDialogFragment follows whether the soft keyboard (IME insets) is shown. */
    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(android.view.View view, androidx.core.view.WindowInsetsCompat insets) {
        if (kind == 16) {
            ((com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment) dao).imeVisible =
                    insets.isVisible(androidx.core.view.WindowInsetsCompat.Type.ime());
        }
        return insets;
    }

    // ---- w2-settings: kind 11, a Theme Studio swatch pick; dao is the ViewModelAction whose code
    // names the swatch field (0 primary, 1 group list, 2 action button, other menu)
    @Override
    public void onSelected(app.theme.ChoiceItem item) {
        app.theme.ViewModelAction target = (app.theme.ViewModelAction) dao;
        com.albevo.wave_iptv.theme.ThemeStudioViewModel model = target.model;
        app.theme.ThemeSettings theme = model.getCustomTheme();
        app.theme.Swatch swatch = app.theme.Swatch.fromId(item.id);
        switch (target.action) {
            case 0:
                theme.primarySwatchId = swatch;
                // Apply stores the selector choice (baseThemeData) the way the preview builds it.
                model.baseThemeData.setValue(model.baseThemeKind.getValue() == app.theme.BaseThemeMode.CUSTOM
                        ? app.theme.SwatchSelection.ofCustom(swatch) : app.theme.SwatchSelection.ofFollow(swatch));
                break;
            case 1:
                theme.groupListSwatchId = swatch;
                break;
            case 2:
                theme.actionButtonSwatchId = swatch;
                break;
            default:
                theme.menuSwatchId = swatch;
                break;
        }
        model.customThemeData.setValue(theme);
        // A manual change detaches the editor from the loaded preset.
        model.presetId = null;
        model.updateDirtyState();
    }
}
