/*
 * One click listener type for all Theme Studio controls; the action code given at construction
 * decides which control it serves. Codes 0 and 3 open selector dialogs for the base theme and the
 * player behaviour, and codes 1, 2, 4 and 5 open swatch pickers. Code 6 renames, 7 opens the
 * preset library, 8 saves a preset, 9 goes back, 10 shows a live preview, and any other code
 * applies the theme. Each case reads the current state from the fragment's view model, builds any
 * ChoiceItem rows, and gives the fragment a ThemeStudioActions or ViewModelAction that carries the
 * pick back.
 */
package app.theme;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.theme.ThemeStudioViewModel;

import app.dialog.AlertBuilder;
import app.dialog.DispatchingClickListener;
import app.epg.DialogShowListener4;
import ui.UiModeHelper;
import app.util.AppUtils;
import app.util.GradientStyle;
import obrafen.ui.DialogStyler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThemeStudioClickListener implements View.OnClickListener {
    public final int action;
    public final ThemeStudioFragment fragment;

    public ThemeStudioClickListener(ThemeStudioFragment themeStudioFragment, int i) {
        this.action = i;
        this.fragment = themeStudioFragment;
    }

    @Override
    public final void onClick(View view) {
        ThemeStudioFragment r = this.fragment;
        // i doubles as the preselected row index in cases 0 and 7; it starts at 0, so when nothing
        // matches, the first row is preselected.
        int i = 0;
        switch (this.action) {
            case 0:
                // Without the row view there is nothing to pass to showSelectorDialog, so the
                // click does nothing.
                if (r.baseThemeRow == null) {
                    return;
                }
                BaseThemeMode baseThemeMode1 = (BaseThemeMode) r.viewModel.baseThemeKind.getValue();
                // A missing kind counts as DEFAULT_WAVE, and CUSTOM is replaced by the base mode
                // stored in the custom theme, so the check mark lands on a mode the list can
                // contain.
                if (baseThemeMode1 == null) {
                    baseThemeMode1 = BaseThemeMode.DEFAULT_WAVE;
                }
                if (baseThemeMode1 == BaseThemeMode.CUSTOM) {
                    baseThemeMode1 = r.viewModel.getCustomTheme().baseThemeMode;
                }
                ArrayList<ChoiceItem> arrayList = new ArrayList<>();
                BaseThemeMode[] values = BaseThemeMode.values();
                int selectedIndex = 0;
                // CUSTOM gets no row, so i counts only listed rows and selectedIndex is a list
                // position, not an ordinal: with values [A, CUSTOM, B] and B current,
                // selectedIndex is 1, not 2.
                for (BaseThemeMode mode : values) {
                    if (mode != BaseThemeMode.CUSTOM) {
                        if (mode == baseThemeMode1) {
                            selectedIndex = i;
                        }
                        // The id is mode.name(), which ThemeStudioActions action 1 turns back into
                        // the enum with valueOf; each row's colour comes from
                        // ThemeColors.computeBlendedColor for that mode.
                        arrayList.add(new ChoiceItem(mode.name(), r.getString(mode.labelRes), ThemeColors.computeBlendedColor(r.requireContext(), mode), mode == baseThemeMode1));
                        i++;
                    }
                }
                r.showSelectorDialog(R.string.theme_studio_base_theme, r.baseThemeRow, arrayList, selectedIndex, new ThemeStudioActions(r, 1));
                return;
            case 1:
                // Each swatch picker gets the matching swatch from the custom theme as its current
                // value, plus a ViewModelAction whose code differs per picker: 0 here, 3 for the
                // menu, 1 for the group list and 2 for the action button.
                r.showBaseThemePicker(R.string.theme_studio_base_selector, r.baseSelectorRow, r.viewModel.getCustomTheme().primarySwatchId, new ViewModelAction(r.viewModel, 0));
                return;
            case 2:
                r.showBaseThemePicker(R.string.theme_studio_menu_swatch_title, r.menuSwatchRow, r.viewModel.getCustomTheme().menuSwatchId, new ViewModelAction(r.viewModel, 3));
                return;
            case 3:
                View view2 = r.playerBehaviorRow;
                PlayerBehavior playerBehaviorVar = r.viewModel.getPlayerBehavior();
                ArrayList<ChoiceItem> arrayList2 = new ArrayList<>();
                // Rows are added FOLLOW_APP_THEME first and CUSTOM_OVERRIDE second, so the
                // preselected index below is 1 only for CUSTOM_OVERRIDE; ids are enum names for
                // PlayerBehavior.valueOf in ThemeStudioActions.
                arrayList2.add(new ChoiceItem(PlayerBehavior.FOLLOW_APP_THEME.name(), r.getString(R.string.theme_player_behavior_follow), null, playerBehaviorVar == PlayerBehavior.FOLLOW_APP_THEME));
                arrayList2.add(new ChoiceItem(PlayerBehavior.CUSTOM_OVERRIDE.name(), r.getString(R.string.theme_player_behavior_custom), null, playerBehaviorVar == PlayerBehavior.CUSTOM_OVERRIDE));
                r.showSelectorDialog(R.string.theme_studio_player_behavior, view2, arrayList2, playerBehaviorVar == PlayerBehavior.CUSTOM_OVERRIDE ? 1 : 0, new ThemeStudioActions(r, 3));
                return;
            case 4:
                r.showBaseThemePicker(R.string.theme_studio_group_list_swatch_title, r.groupListSwatchRow, r.viewModel.getCustomTheme().groupListSwatchId, new ViewModelAction(r.viewModel, 1));
                return;
            case 5:
                r.showBaseThemePicker(R.string.theme_studio_action_button_swatch_title, r.actionButtonSwatchRow, r.viewModel.getCustomTheme().actionButtonSwatchId, new ViewModelAction(r.viewModel, 2));
                return;
            case 6:
                r.showRenameDialog(r.renameButton);
                return;
            case 7:
                Button importButton = r.importButton;
                List<ThemeProfile> presets = (List<ThemeProfile>) r.viewModel.presetListData.getValue();
                // With a null or empty preset list, the user gets a toast and no dialog opens.
                if (presets == null || presets.isEmpty()) {
                    AppUtils.makeCustomToast(r.requireContext(), r.getString(R.string.theme_studio_empty_presets), 0).show();
                    return;
                }
                ArrayList<ChoiceItem> arrayList3 = new ArrayList<>();
                String currentId = r.viewModel.presetId;
                // i ends at the index of the last preset whose uuid equals presetId, or stays 0.
                // With presets [p0, p1, p2] and presetId equal to p2's uuid, row 2 is preselected
                // and checked.
                for (int i2 = 0; i2 < presets.size(); i2++) {
                    ThemeProfile profile = presets.get(i2);
                    if (TextUtils.equals(currentId, profile.uuid)) {
                        i = i2;
                    }
                    arrayList3.add(new ChoiceItem(profile.uuid, profile.name, profile.config.primarySwatchId.colorValue, TextUtils.equals(currentId, profile.uuid)));
                }
                // Without the import button, the list is built but no dialog is shown.
                if (importButton != null) {
                    r.showSelectorDialog(R.string.theme_studio_library_title, importButton, arrayList3, i, new ThemeStudioActions(r, 2));
                    return;
                }
                return;
            case 8:
                // Saving needs a non-empty name from the custom theme; an empty one gets a hint
                // toast and, when the rename button exists, the rename dialog.
                String customName = ThemeStudioFragment.getPresetName(r.viewModel.getCustomTheme());
                if (!TextUtils.isEmpty(customName)) {
                    ThemeProfile existingByName = null;
                    List<ThemeProfile> presets2 = (List<ThemeProfile>) r.viewModel.presetListData.getValue();
                    if (presets2 != null) {
                        Iterator<ThemeProfile> it = presets2.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                ThemeProfile profile2 = it.next();
                                // Names match ignoring case and the first match wins, so saving
                                // "Ocean" finds an existing "ocean".
                                if (customName.equalsIgnoreCase(profile2.name)) {
                                    existingByName = profile2;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Save without asking when no preset has this name, or when the named preset
                    // is the loaded one. The target id is the named preset's uuid, else the loaded
                    // presetId, else null. Renaming the loaded preset to an unused name therefore
                    // passes the loaded preset's uuid to savePreset.
                    if (existingByName == null || TextUtils.equals(existingByName.uuid, r.viewModel.presetId)) {
                        String existingId = null;
                        if (existingByName != null) {
                            existingId = existingByName.uuid;
                        } else if (!TextUtils.isEmpty(r.viewModel.presetId)) {
                            existingId = r.viewModel.presetId;
                        }
                        r.savePreset(customName, existingId);
                        return;
                    } else {
                        // another preset already uses this name: ask before overwriting it
                        String targetId = existingByName.uuid;
                        // The confirm button hands the name and the clashing preset's uuid to a
                        // DispatchingClickListener with code 13; cancel closes the dialog with no
                        // save.
                        AlertBuilder builder = DialogStyler.createBuilder(r.requireContext());
                        builder.setTitle(R.string.theme_studio_overwrite_title);
                        builder.setMessage(r.getString(R.string.theme_studio_overwrite_message, customName));
                        builder.setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.theme_studio_overwrite_confirm, new DispatchingClickListener(r, customName, targetId, 13));
                        DialogStyler.buildDialog(builder, null).show();
                        return;
                    }
                } else {
                    AppUtils.makeCustomToast(r.requireContext(), r.getString(R.string.theme_studio_custom_name_hint), 0).show();
                    if (r.renameButton != null) {
                        r.showRenameDialog(r.renameButton);
                        return;
                    }
                    return;
                }
            case 9:
                // Going through the back dispatcher lets any registered OnBackPressedCallback run,
                // rather than closing the screen directly.
                r.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 10:
                Button previewButton = r.previewButton;
                if (r.isAdded()) {
                    // The preview card is inflated without a parent because the dialog built below
                    // hosts it.
                    View previewRoot = LayoutInflater.from(r.getThemedContext())
                            .inflate(R.layout.view_theme_preview_card, null, false);
                    BaseThemeMode previewBaseMode = (BaseThemeMode) r.viewModel.baseThemeKind.getValue();
                    if (previewBaseMode == null) {
                        previewBaseMode = BaseThemeMode.DEFAULT_WAVE;
                    }
                    ThemeSettings settings = r.viewModel.getCustomTheme();
                    // A CUSTOM kind previews a custom selection of the settings' base mode; any
                    // other kind previews that kind as a follow selection. Both use the custom
                    // theme's primary swatch.
                    ModeSelection themeSel = previewBaseMode == BaseThemeMode.CUSTOM
                            ? ModeSelection.ofCustom(settings.baseThemeMode)
                            : ModeSelection.ofFollow(previewBaseMode);
                    SwatchSelection swatchSel = previewBaseMode == BaseThemeMode.CUSTOM
                            ? SwatchSelection.ofCustom(settings.primarySwatchId)
                            : SwatchSelection.ofFollow(settings.primarySwatchId);
                    SparseIntArray colorCache = ThemeColors.colorToAttr;
                    // A new wrapper over AppTheme receives the styles, so the preview colours are
                    // resolved on its own theme rather than on the screen's theme.
                    ContextThemeWrapper previewCtx = new ContextThemeWrapper(r.requireContext(), R.style.AppTheme);
                    ThemeColors.applyStyles(previewCtx.getTheme(), themeSel, swatchSel, settings);
                    View layoutThemePreviewCanvas = previewRoot.findViewById(R.id.layoutThemePreviewCanvas);
                    View layoutThemePreviewMenuItem = previewRoot.findViewById(R.id.layoutThemePreviewMenuItem);
                    View layoutThemePreviewSettingsRow = previewRoot.findViewById(R.id.layoutThemePreviewSettingsRow);
                    Button btnThemePreviewPrimary = previewRoot.findViewById(R.id.btnThemePreviewPrimary);
                    Button btnThemePreviewSecondary = previewRoot.findViewById(R.id.btnThemePreviewSecondary);
                    TextView tvThemePreviewChip = previewRoot.findViewById(R.id.tvThemePreviewChip);
                    View layoutThemePreviewSearch = previewRoot.findViewById(R.id.layoutThemePreviewSearch);
                    View layoutThemePreviewZalriRix = previewRoot.findViewById(R.id.layoutThemePreviewZalriRix);
                    View layoutThemePreviewEpg = previewRoot.findViewById(R.id.layoutThemePreviewEpg);
                    View layoutThemePreviewPlayer = previewRoot.findViewById(R.id.layoutThemePreviewPlayer);
                    View layoutThemePreviewDialog = previewRoot.findViewById(R.id.layoutThemePreviewDialog);
                    // These lookups must run after applyStyles, or they would read plain AppTheme
                    // values.
                    int waveColorPrimary = ThemeColors.resolveThemeColor(R.attr.waveColorPrimary, previewCtx);
                    int waveColorPrimaryDark = ThemeColors.resolveThemeColor(R.attr.waveColorPrimaryDark, previewCtx);
                    int waveColorSettingsCardBackground = ThemeColors.resolveThemeColor(R.attr.waveColorSettingsCardBackground, previewCtx);
                    int waveColorSettingsFocusBorder = ThemeColors.resolveThemeColor(R.attr.waveColorSettingsFocusBorder, previewCtx);
                    int waveColorNavigatorItemFocusedBg = ThemeColors.resolveThemeColor(R.attr.waveColorNavigatorItemFocusedBg, previewCtx);
                    int waveColorNavigatorItemSelectedBg = ThemeColors.resolveThemeColor(R.attr.waveColorNavigatorItemSelectedBg, previewCtx);
                    int waveColorTextPrimary = ThemeColors.resolveThemeColor(R.attr.waveColorTextPrimary, previewCtx);
                    int waveColorTextSecondary = ThemeColors.resolveThemeColor(R.attr.waveColorTextSecondary, previewCtx);
                    int waveColorSettingsFocusBackground = ThemeColors.resolveThemeColor(R.attr.waveColorSettingsFocusBackground, previewCtx);
                    // The canvas is a vertical primary to primary-dark gradient with 18dp corners.
                    GradientDrawable canvasDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{waveColorPrimary, waveColorPrimaryDark});
                    canvasDrawable.setCornerRadius(r.dpToPx(18.0f));
                    canvasDrawable.setDither(true);
                    layoutThemePreviewCanvas.setBackground(canvasDrawable);
                    GradientDrawable menuDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{waveColorNavigatorItemFocusedBg, waveColorNavigatorItemSelectedBg});
                    menuDrawable.setCornerRadius(r.dpToPx(10.0f));
                    menuDrawable.setDither(true);
                    // Stroke width is 1dp rounded to pixels but never below 1: if dpToPx(1) gives
                    // 0.4, Math.round yields 0 and Math.max makes it 1.
                    menuDrawable.setStroke(Math.max(1, Math.round(r.dpToPx(1))), waveColorSettingsFocusBorder);
                    layoutThemePreviewMenuItem.setBackground(menuDrawable);
                    layoutThemePreviewSettingsRow.setBackground(r.createRoundedDrawable(waveColorSettingsCardBackground, 10.0f, waveColorSettingsFocusBorder, 1));
                    layoutThemePreviewSearch.setBackground(r.getTintedDrawable(previewCtx, R.drawable.search_view_background));
                    layoutThemePreviewZalriRix.setBackground(r.getTintedDrawable(previewCtx, R.drawable.tv_my_wave_card_surface_background));
                    layoutThemePreviewEpg.setBackground(r.getTintedDrawable(previewCtx, R.drawable.programguide_channel_item_background));
                    layoutThemePreviewDialog.setBackground(r.getTintedDrawable(previewCtx, R.drawable.dialog_background));
                    GradientStyle gs = AppUtils.getNavigatorPanelStyle(previewCtx);
                    // The style's colour array is cloned, so the drawable does not share that
                    // array with the GradientStyle.
                    GradientDrawable previewPlayerDrawable = new GradientDrawable(gs.orientation, gs.colors.clone());
                    previewPlayerDrawable.setCornerRadius(r.dpToPx(12.0f));
                    previewPlayerDrawable.setDither(true);
                    // A fully transparent stroke colour means no border; otherwise the border is
                    // the display density rounded to pixels, with a floor of 1.
                    if (Color.alpha(gs.strokeColor) > 0) {
                        previewPlayerDrawable.setStroke(Math.max(1, Math.round(previewCtx.getResources().getDisplayMetrics().density)), gs.strokeColor);
                    }
                    layoutThemePreviewPlayer.setBackground(previewPlayerDrawable);
                    btnThemePreviewPrimary.setBackground(r.getTintedDrawable(previewCtx, R.drawable.action_button_background));
                    btnThemePreviewSecondary.setBackground(r.getTintedDrawable(previewCtx, R.drawable.button_secondary_background_v2));
                    // Text colours also come from the previewed theme; the menu item label below
                    // is set to -1, which is opaque white, over its gradient.
                    btnThemePreviewPrimary.setTextColor(waveColorTextPrimary);
                    btnThemePreviewSecondary.setTextColor(waveColorTextPrimary);
                    tvThemePreviewChip.setBackground(r.createRoundedDrawable(waveColorSettingsFocusBackground, 18.0f, waveColorSettingsFocusBorder, 1));
                    tvThemePreviewChip.setTextColor(waveColorTextPrimary);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewMenuItem)).setTextColor(-1);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewSettingsRow)).setTextColor(waveColorTextPrimary);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewSearch)).setTextColor(waveColorTextSecondary);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewZalriRix)).setTextColor(waveColorTextPrimary);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewEpg)).setTextColor(waveColorTextPrimary);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewPlayer)).setTextColor(waveColorTextPrimary);
                    ((TextView) previewRoot.findViewById(R.id.tvThemePreviewDialog)).setTextColor(waveColorTextPrimary);

                    // The dialog uses DialogStyler's themed context with TransparentDialogTheme;
                    // its dismiss listener posts action 6 back to the preview button while the
                    // fragment is still added.
                    ContextThemeWrapper dialogContext = DialogStyler.createThemedContext(r.requireContext());
                    AlertDialog previewDialog = new AlertDialog.Builder(dialogContext, R.style.TransparentDialogTheme)
                            .setView(previewRoot)
                            .create();
                    DialogStyler.applyShowListener(previewDialog, new DialogShowListener4(previewDialog, null, 8));
                    DialogStyler.applyDismissListener(previewDialog, new ThemeDialogDismissListener(r, previewButton, 0));
                    previewDialog.show();
                    r.setDialogWidth(previewDialog);
                }
                return;
            default:
                if (r.isAdded()) {
                    // Applying saves the base theme, the swatch selection (follow SLATE_CYAN when
                    // none is set), the player behaviour, the custom theme and presetId, then
                    // makes that state the new baseline.
                    ThemeStudioViewModel viewModel = r.viewModel;
                    Application application = viewModel.getApplication();
                    ModeSelection modeSelection = viewModel.getBaseTheme();
                    SwatchSelection swatchSelection = (SwatchSelection) viewModel.baseThemeData.getValue();
                    UiModeHelper.saveTheme(application, modeSelection, swatchSelection == null ? SwatchSelection.ofFollow(Swatch.SLATE_CYAN) : swatchSelection, viewModel.getPlayerBehavior(), viewModel.getCustomTheme(), viewModel.presetId);
                    // The chained assignment sets initialPresetId first, so the baseline signature
                    // is built from the just-saved preset id before the dirty flag is reset to
                    // false.
                    viewModel.baselineKey = viewModel.buildSignature(viewModel.initialPresetId = viewModel.presetId);
                    viewModel.dirtyData.setValue(Boolean.FALSE);
                    // The preset list is reloaded from storage after the save so the library
                    // dialog shows the stored entries.
                    ArrayList<ThemeProfile> list = UiModeHelper.loadThemeProfiles(viewModel.getApplication());
                    viewModel.presetListData.setValue(list);
                    // -1 is Activity.RESULT_OK, telling the caller that a theme was applied.
                    r.requireActivity().setResult(-1);
                    AppUtils.makeCustomToast(r.requireContext(), r.getString(R.string.theme_studio_apply_success), 0).show();
                    return;
                }
                return;
        }
    }
}
