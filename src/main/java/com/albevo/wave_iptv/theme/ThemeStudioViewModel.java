/*
 * Holds the theme editor's state as LiveData, loaded through UiModeHelper in the constructor. Once
 * everything is loaded, the constructor records a baseline signature and the initial preset id.
 * updateDirtyState rebuilds the signature after each change and marks the state dirty when it
 * differs or the preset id has moved. Getters fall back to defaults when a LiveData value is null.
 */
package com.albevo.wave_iptv.theme;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import app.theme.BaseThemeMode;
import app.theme.ModeSelection;
import app.theme.PlayerBehavior;
import app.theme.Swatch;
import app.theme.SwatchSelection;
import app.theme.ThemeProfile;
import app.theme.ThemeSettings;

import ui.UiModeHelper;

public class ThemeStudioViewModel extends AndroidViewModel {

    public final MutableLiveData<ModeSelection> themeData = new MutableLiveData<>();
    public final MutableLiveData<SwatchSelection> baseThemeData = new MutableLiveData<>();
    public final MutableLiveData<BaseThemeMode> baseThemeKind = new MutableLiveData<>();
    public final MutableLiveData<PlayerBehavior> playerBehaviorData = new MutableLiveData<>();
    public final MutableLiveData<ThemeSettings> customThemeData = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<ThemeProfile>> presetListData = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<Boolean> dirtyData = new MutableLiveData<>(false);
    /**
     * presetId is the preset now being edited, initialPresetId the one loaded at startup, and
     * baselineKey the signature taken at construction.
     */
    public String presetId;
    public String initialPresetId;
    public String baselineKey = "";

    public ThemeStudioViewModel(@NonNull Application application) {
        super(application);
        Application context = getApplication();
        UiModeHelper.initialize(context);
        this.themeData.setValue(UiModeHelper.getModeSelection(context));
        this.baseThemeData.setValue(UiModeHelper.getSwatchSelection(context));
        this.playerBehaviorData.setValue(UiModeHelper.loadPlayerBehavior(context));
        this.customThemeData.setValue(UiModeHelper.loadCustomTheme(context));
        this.initialPresetId = (this.presetId = UiModeHelper.loadPresetId(context));
        // The kind is derived from themeData, so it must be set after themeData is loaded.
        updateBaseThemeKind();
        this.presetListData.setValue(UiModeHelper.loadThemeProfiles(getApplication()));
        // Built last, after every value it reads has been loaded; taken earlier, the baseline
        // would describe defaults and show a false dirty state.
        this.baselineKey = buildSignature(this.presetId);
        this.dirtyData.setValue(false);
    }

    public final void updateDirtyState() {
        String signature = buildSignature(this.presetId);
        // A changed preset id alone counts as dirty, even when every setting matches the baseline.
        boolean isDirty = !signature.equals(this.baselineKey)
                || !TextUtils.equals(this.presetId, this.initialPresetId);
        this.dirtyData.setValue(isDirty);
    }

    // Describes the whole editor state; compared with the baseline to detect unsaved changes.
    public final String buildSignature(String presetId) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseTheme().toJson().toString())
                .append('|');

        // Uses the same fallback as savePreset, so a null value always produces the same signature
        // text.
        SwatchSelection baseTheme = this.baseThemeData.getValue();
        if (baseTheme == null) {
            baseTheme = SwatchSelection.ofFollow(Swatch.SLATE_CYAN);
        }
        sb.append(baseTheme.toJson().toString())
                .append('|')
                .append(getPlayerBehavior().key)
                .append('|')
                .append(getCustomTheme().toJson().toString())
                .append('|')
                .append(presetId != null ? presetId : "");
        return sb.toString();
    }

    public final void applyBaseTheme(ThemeSettings settings) {
        themeData.setValue(ModeSelection.ofCustom(settings.baseThemeMode));
        // Clearing the id marks the state dirty whenever a preset was loaded at startup.
        presetId = null;
        updateBaseThemeKind();
        updateDirtyState();
    }

    public final ThemeSettings getCustomTheme() {
        MutableLiveData<ThemeSettings> data = customThemeData;
        ThemeSettings settings = data.getValue();
        if (settings == null) {
            settings = UiModeHelper.loadCustomTheme(getApplication());
            data.setValue(settings);
        }
        // Returns a copy, so callers can edit the result without changing the value held by the
        // LiveData; a null value is reloaded and stored first.
        return settings.copy();
    }

    public final PlayerBehavior getPlayerBehavior() {
        PlayerBehavior behavior = playerBehaviorData.getValue();
        return behavior != null ? behavior : PlayerBehavior.FOLLOW_APP_THEME;
    }

    public final ModeSelection getBaseTheme() {
        ModeSelection selection = themeData.getValue();
        return selection != null ? selection : ModeSelection.ofFollow(BaseThemeMode.DEFAULT_WAVE);
    }

    public final void updateBaseThemeKind() {
        ModeSelection selection = getBaseTheme();
        // A follow selection keeps its own mode; every other selection maps to CUSTOM.
        BaseThemeMode kind = selection.isFollow() ? selection.mode : BaseThemeMode.CUSTOM;
        baseThemeKind.setValue(kind);
    }
}
