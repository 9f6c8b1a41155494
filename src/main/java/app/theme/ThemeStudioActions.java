/*
 * Callback object for Theme Studio that writes a user's choice back into the fragment's view
 * model, or handles a picked document. As a SelectionCallback, action 1 sets the custom theme's
 * base mode, action 2 loads a saved preset by uuid, and any other code sets the player behaviour.
 * As an ActivityResultCallback, it takes a Uri, asks to keep read and write access to it, and
 * hands it to a background task on the fragment's executor.
 */
package app.theme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.theme.ThemeStudioViewModel;

import app.epg.BackgroundTask;
import app.util.AppUtils;

import java.util.List;

public final class ThemeStudioActions implements ActivityResultCallback, SelectionCallback {
    public final int action;
    public final ThemeStudioFragment fragment;

    public ThemeStudioActions(ThemeStudioFragment themeStudioFragment, int i) {
        this.action = i;
        this.fragment = themeStudioFragment;
    }

    @Override
    public void onSelected(ChoiceItem item) {
        switch (this.action) {
            // item.id is the enum name that the click listener put in the ChoiceItem, so
            // BaseThemeMode.valueOf throws IllegalArgumentException for any other string.
            case 1: {
                ThemeStudioViewModel viewModel = this.fragment.viewModel;
                BaseThemeMode baseThemeModeValueOf = BaseThemeMode.valueOf(item.id);
                ThemeSettings theme = viewModel.getCustomTheme();
                theme.setBaseThemeMode(baseThemeModeValueOf);
                viewModel.customThemeData.setValue(theme);
                viewModel.themeData.setValue(ModeSelection.ofCustom(baseThemeModeValueOf));
                // The edited settings no longer match a stored preset, so presetId is cleared
                // before the kind and the dirty flag are recomputed.
                viewModel.presetId = null;
                viewModel.updateBaseThemeKind();
                viewModel.updateDirtyState();
                return;
            }
            case 2: {
                String str = item.id;
                ThemeProfile preset = null;
                // An empty id, a null preset list or no uuid match leaves preset null, and the
                // pick is then ignored without a message.
                if (!TextUtils.isEmpty(str)) {
                    List<ThemeProfile> presets = (List<ThemeProfile>) this.fragment.viewModel.presetListData.getValue();
                    if (presets != null) {
                        for (ThemeProfile p : presets) {
                            if (TextUtils.equals(str, p.uuid)) {
                                preset = p;
                                break;
                            }
                        }
                    }
                }
                if (preset != null) {
                    ThemeStudioViewModel viewModel = this.fragment.viewModel;
                    viewModel.themeData.setValue(preset.themeSelection);
                    viewModel.baseThemeData.setValue(preset.selectorSelection);
                    viewModel.playerBehaviorData.setValue(preset.playerAppearanceMode);
                    viewModel.customThemeData.setValue(preset.config.copy());
                    // presetId now names the loaded preset, which the save action later passes as
                    // the target id when the name is unchanged.
                    viewModel.presetId = preset.uuid;
                    viewModel.updateBaseThemeKind();
                    viewModel.updateDirtyState();
                    AppUtils.makeCustomToast(this.fragment.requireContext(), this.fragment.getString(R.string.theme_studio_preset_loaded), 0).show();
                    return;
                }
                return;
            }
            default: {
                ThemeStudioViewModel viewModel = this.fragment.viewModel;
                PlayerBehavior playerBehaviorValueOf = PlayerBehavior.valueOf(item.id);
                viewModel.playerBehaviorData.setValue(playerBehaviorValueOf);
                // Only the player behaviour changes here, so updateBaseThemeKind is not called.
                viewModel.presetId = null;
                viewModel.updateDirtyState();
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        // A null Uri, which a cancelled picker delivers, or a detached fragment ends the call with
        // no work.
        if (uri != null && this.fragment.isAdded()) {
            Context application = this.fragment.requireContext().getApplicationContext();
            try {
                // Failure to persist access, such as a SecurityException when the provider offers
                // no persistable grant, is ignored, and the task still runs.
                this.fragment.requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception ignored) {
            }
            this.fragment.executor.execute(new BackgroundTask(this.fragment, application, uri, 12));
        }
    }
}
