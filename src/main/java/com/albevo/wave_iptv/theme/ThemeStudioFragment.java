/*
 * Runs the theme editor screen on top of ThemeStudioViewModel. onViewCreated puts one token row in
 * each container, gives every row and button a shared click listener class with an integer code,
 * and subscribes observers to the view model's LiveData. updateUi reads the view model and rebinds
 * the name, status, export state and every row's label, value and colour dot. Choices go through
 * showSelectorDialog, a RecyclerView list dialog whose dismiss listener receives the picked item
 * holder and a callback. savePreset writes the current editor state into the stored preset list,
 * then refreshes the preset list and the dirty flag.
 */
package com.albevo.wave_iptv.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ContentAdapter;
import app.epg.DaoBatchTarget;
import app.epg.DialogDismissListener4;
import app.epg.DialogShowListener10;
import app.epg.DialogShowListener4;
import app.epg.DialogShowListener5;
import app.epg.EpgActionClickListener;
import app.epg.SelectionCallback2;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.context.AppContext;

import app.theme.BaseThemeMode;
import app.theme.ChoiceItem;
import app.theme.ModeSelection;
import app.theme.PlayerBehavior;
import app.theme.SelectionCallback;
import app.theme.Swatch;
import app.theme.SwatchSelection;
import app.theme.ThemeColors;
import app.theme.ThemeDialogDismissListener;
import app.theme.ThemeProfile;
import app.theme.ThemeSettings;
import app.theme.ThemeStudioActions;
import app.theme.ThemeStudioClickListener;
import app.theme.ThemeStudioObserver;
import app.theme.ViewModelAction;

import androidx.lifecycle.ViewModelProvider;

import ui.UiModeHelper;
import obrafen.ui.DialogStyler;
import app.dialog.AlertBuilder;
import app.util.AppUtils;

public class ThemeStudioFragment extends Fragment {

    /**
     * Assigned in onViewCreated, so any method here that reads it must run after the view has been
     * created.
     */
    public ThemeStudioViewModel viewModel;

    /**
     * View references filled in onViewCreated; the rows and buttons are cleared in onDestroyView,
     * which is why updateUi and bindTokenRow check them for null.
     */
    public LinearLayout modesContainer;
    public TextView nameValueText;
    public TextView statusValueText;
    public LinearLayout swatchesContainer;
    public LinearLayout menuSwatchContainer;
    public LinearLayout groupListSwatchContainer;
    public LinearLayout actionButtonSwatchContainer;
    public LinearLayout playerBehaviorContainer;
    public View baseThemeRow;
    public View baseSelectorRow;
    public View menuSwatchRow;
    public View groupListSwatchRow;
    public View actionButtonSwatchRow;
    public View playerBehaviorRow;
    public Button renameButton;
    public Button importButton;
    public Button exportButton;
    public Button resetButton;
    public Button previewButton;
    public Button applyButton;

    /**
     * Shut down with shutdownNow in onDestroy rather than onDestroyView, so it survives view
     * recreation; shutdownNow interrupts a running task and drops queued ones.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Anything posted here runs on the main thread, where views and LiveData setValue may be
     * touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThemeStudioFragment() {
        // Activity result registration has to happen before the fragment is created, so both
        // contracts are registered in the constructor; both use ThemeStudioActions with code 0.
        registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                new ThemeStudioActions(this, 0));
        registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                new ThemeStudioActions(this, 0));
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating through a cloned inflater makes the layout resolve its attributes against the
        // themed context instead of the host activity's theme.
        return inflater.cloneInContext(getThemedContext()).inflate(R.layout.fragment_theme_studio, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the view model and its dirty baseline outlive view
        // recreation and configuration changes.
        viewModel = new ViewModelProvider(this).get(ThemeStudioViewModel.class);

        modesContainer = view.findViewById(R.id.containerThemeModes);
        nameValueText = view.findViewById(R.id.tvThemeStudioNameValue);
        statusValueText = view.findViewById(R.id.tvThemeStudioStatusValue);
        swatchesContainer = view.findViewById(R.id.containerThemeSwatches);
        menuSwatchContainer = view.findViewById(R.id.containerThemeMenuSwatch);
        groupListSwatchContainer = view.findViewById(R.id.containerThemeGroupListSwatch);
        actionButtonSwatchContainer = view.findViewById(R.id.containerThemeActionButtonSwatch);
        playerBehaviorContainer = view.findViewById(R.id.containerThemePlayerBehavior);
        renameButton = view.findViewById(R.id.btnThemeRename);
        importButton = view.findViewById(R.id.btnThemeImport);
        exportButton = view.findViewById(R.id.btnThemeExport);
        resetButton = view.findViewById(R.id.btnThemeReset);
        previewButton = view.findViewById(R.id.btnThemePreview);
        applyButton = view.findViewById(R.id.btnThemeApply);

        LayoutInflater rowInflater = LayoutInflater.from(getThemedContext());
        // Removing children first drops anything the layout XML placed there, so each container
        // ends up holding exactly this one row.
        modesContainer.removeAllViews();
        baseThemeRow = rowInflater.inflate(R.layout.item_theme_token_row, modesContainer, false);
        // The integer passed to ThemeStudioClickListener is all that tells the shared class which
        // action to run; rows and buttons here use codes 0 through 11.
        baseThemeRow.setOnClickListener(new ThemeStudioClickListener(this, 0));
        modesContainer.addView(baseThemeRow);

        LayoutInflater selectorInflater = LayoutInflater.from(getThemedContext());
        playerBehaviorContainer.removeAllViews();
        playerBehaviorRow = selectorInflater.inflate(R.layout.item_theme_token_row, playerBehaviorContainer, false);
        playerBehaviorRow.setOnClickListener(new ThemeStudioClickListener(this, 3));
        playerBehaviorContainer.addView(playerBehaviorRow);

        // Buttons are null-checked because findViewById returns null when the layout lacks the id;
        // the containers above are not checked, so the layout must provide them.
        if (renameButton != null) {
            renameButton.setOnClickListener(new ThemeStudioClickListener(this, 6));
        }
        if (importButton != null) {
            importButton.setOnClickListener(new ThemeStudioClickListener(this, 7));
        }
        if (exportButton != null) {
            exportButton.setOnClickListener(new ThemeStudioClickListener(this, 8));
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(new ThemeStudioClickListener(this, 9));
        }
        if (previewButton != null) {
            previewButton.setOnClickListener(new ThemeStudioClickListener(this, 10));
        }
        if (applyButton != null) {
            applyButton.setOnClickListener(new ThemeStudioClickListener(this, 11));
        }

        LayoutInflater swatchInflater = LayoutInflater.from(getThemedContext());
        swatchesContainer.removeAllViews();
        baseSelectorRow = swatchInflater.inflate(R.layout.item_theme_token_row, swatchesContainer, false);
        baseSelectorRow.setOnClickListener(new ThemeStudioClickListener(this, 1));
        swatchesContainer.addView(baseSelectorRow);

        LayoutInflater tokenInflater = LayoutInflater.from(getThemedContext());
        menuSwatchContainer.removeAllViews();
        menuSwatchRow = tokenInflater.inflate(R.layout.item_theme_token_row, menuSwatchContainer, false);
        menuSwatchRow.setOnClickListener(new ThemeStudioClickListener(this, 2));
        menuSwatchContainer.addView(menuSwatchRow);

        groupListSwatchContainer.removeAllViews();
        groupListSwatchRow = tokenInflater.inflate(R.layout.item_theme_token_row, groupListSwatchContainer, false);
        groupListSwatchRow.setOnClickListener(new ThemeStudioClickListener(this, 4));
        groupListSwatchContainer.addView(groupListSwatchRow);

        actionButtonSwatchContainer.removeAllViews();
        actionButtonSwatchRow = tokenInflater.inflate(R.layout.item_theme_token_row, actionButtonSwatchContainer, false);
        actionButtonSwatchRow.setOnClickListener(new ThemeStudioClickListener(this, 5));
        actionButtonSwatchContainer.addView(actionButtonSwatchRow);

        // Observers are tied to the view lifecycle, so they are removed in onDestroyView and
        // registered again when the view is recreated.
        viewModel.baseThemeKind.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 0));
        viewModel.customThemeData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 1));
        viewModel.playerBehaviorData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 2));
        viewModel.dirtyData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 3));
        viewModel.presetListData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 4));
        // LiveData only delivers to observers once the view lifecycle is started, so this direct
        // call binds the rows immediately.
        updateUi();
    }

    @Override
    public final void onDestroyView() {
        baseThemeRow = null;
        baseSelectorRow = null;
        menuSwatchRow = null;
        groupListSwatchRow = null;
        actionButtonSwatchRow = null;
        playerBehaviorRow = null;
        renameButton = null;
        importButton = null;
        exportButton = null;
        resetButton = null;
        previewButton = null;
        applyButton = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    public final void updateUi() {
        // Observers and dialog callbacks can fire after the fragment is detached or its view
        // destroyed; rebinding then would fail on requireContext or null views.
        if (!isAdded() || getView() == null) {
            return;
        }
        BaseThemeMode baseThemeMode = viewModel.baseThemeKind.getValue();
        if (baseThemeMode == null) {
            baseThemeMode = BaseThemeMode.DEFAULT_WAVE;
        }
        ThemeSettings current = viewModel.getCustomTheme();
        // The row shows the custom theme's own base mode when the kind is CUSTOM; for any other
        // kind, that kind is shown directly.
        BaseThemeMode displayMode = baseThemeMode == BaseThemeMode.CUSTOM ? current.baseThemeMode : baseThemeMode;

        bindTokenRow(baseThemeRow, R.string.theme_studio_base_theme,
                getString(displayMode.labelRes),
                ThemeColors.computeBlendedColor(requireContext(), displayMode));
        if (nameValueText != null) {
            String presetName = getPresetName(current);
            // getPresetName yields null for a null, empty or blank name, so such a theme shows the
            // hint text instead.
            nameValueText.setText(TextUtils.isEmpty(presetName)
                    ? getString(R.string.theme_studio_custom_name_hint)
                    : presetName);
        }
        if (renameButton != null) {
            String presetName = getPresetName(current);
            renameButton.setText(TextUtils.isEmpty(presetName)
                    ? R.string.theme_studio_custom_name
                    : R.string.theme_studio_rename_preset);
        }
        if (statusValueText != null) {
            Boolean dirty = viewModel.dirtyData.getValue();
            // A null dirty value counts as synced; the chosen string is formatted with the preset
            // name, or with the hint when there is none.
            int statusRes = (dirty != null && dirty) ? R.string.theme_studio_status_dirty
                    : R.string.theme_studio_status_synced;
            String presetName = getPresetName(current);
            if (TextUtils.isEmpty(presetName)) {
                presetName = getString(R.string.theme_studio_custom_name_hint);
            }
            statusValueText.setText(getString(statusRes, presetName));
        }
        // Export depends only on the current theme having a non-blank name; without one the button
        // is disabled and dimmed to 0.55 alpha, while import stays enabled.
        boolean hasPresets = !TextUtils.isEmpty(getPresetName(current));
        if (importButton != null) {
            importButton.setEnabled(true);
            importButton.setAlpha(1f);
        }
        if (exportButton != null) {
            exportButton.setEnabled(hasPresets);
            exportButton.setAlpha(hasPresets ? 1f : 0.55f);
        }
        // Each swatch row shows the swatch label and, for its dot, the colour resource resolved
        // against the context.
        bindTokenRow(baseSelectorRow, R.string.theme_studio_base_selector, getString(current.primarySwatchId.labelRes), ThemeColors.resolveColor(current.primarySwatchId.colorRes, requireContext()));
        bindTokenRow(menuSwatchRow, R.string.theme_studio_menu_swatch_row_label, getString(current.menuSwatchId.labelRes), ThemeColors.resolveColor(current.menuSwatchId.colorRes, requireContext()));
        bindTokenRow(groupListSwatchRow, R.string.theme_studio_group_list_swatch_row_label, getString(current.groupListSwatchId.labelRes), ThemeColors.resolveColor(current.groupListSwatchId.colorRes, requireContext()));
        bindTokenRow(actionButtonSwatchRow, R.string.theme_studio_action_button_swatch_row_label, getString(current.actionButtonSwatchId.labelRes), ThemeColors.resolveColor(current.actionButtonSwatchId.colorRes, requireContext()));
        PlayerBehavior playerBehavior = viewModel.getPlayerBehavior();
        // The value text is the custom label only for CUSTOM_OVERRIDE and the follow label
        // otherwise; the dot reuses the action button swatch colour.
        bindTokenRow(playerBehaviorRow, R.string.theme_studio_player_behavior,
                getString(playerBehavior == PlayerBehavior.CUSTOM_OVERRIDE
                        ? R.string.theme_player_behavior_custom
                        : R.string.theme_player_behavior_follow),
                ThemeColors.resolveColor(viewModel.getCustomTheme().actionButtonSwatchId.colorRes, requireContext()));
    }

    /**
     * A null row, as left by onDestroyView, is ignored; otherwise the row must contain all four
     * child ids or the setters below fail.
     */
    public final void bindTokenRow(@Nullable View row, int labelRes, @NonNull String value, int swatchColor) {
        if (row == null) {
            return;
        }
        Context context = requireContext();
        TextView labelText = row.findViewById(R.id.tvThemeTokenLabel);
        TextView valueText = row.findViewById(R.id.tvThemeTokenValue);
        View swatchView = row.findViewById(R.id.viewThemeTokenSwatch);
        ImageView chevronImageView = row.findViewById(R.id.ivThemeTokenChevron);
        labelText.setText(labelRes);
        valueText.setText(value);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(swatchColor);
        // The stroke is one density unit rounded to whole pixels and never below 1; at density
        // 2.75 it is 3 px, at 0.75 it is 1 px.
        dot.setStroke(Math.max(1, Math.round(requireContext().getResources().getDisplayMetrics().density)), 0x54FFFFFF);
        swatchView.setBackground(dot);

        // Activation and selection are reset on each bind, so the row never keeps a highlight from
        // an earlier state.
        row.setActivated(false);
        row.setSelected(false);
        chevronImageView.setImageResource(R.drawable.ic_chevron_right);
        int secondaryColor = ThemeColors.resolveColor(R.color.Settings_text_secondary, context);
        chevronImageView.setImageTintList(ColorStateList.valueOf(secondaryColor));
    }

    /**
     * Lists every Swatch value in enum order and hands the choice to the action through
     * DaoBatchTarget with code 11; a null row aborts before the dialog is built.
     */
    public final void showBaseThemePicker(int titleRes, View row, Swatch selected, ViewModelAction action) {
        if (row == null) {
            return;
        }
        ArrayList<ChoiceItem> options = new ArrayList<>();
        int selectedPosition = 0;
        Swatch[] swatches = Swatch.values();
        for (int i = 0; i < swatches.length; i++) {
            Swatch swatch = swatches[i];
            if (swatch == selected) {
                // Enum values are unique, so at most one item is flagged; with no match, position
                // 0 is still used as the starting focus while no item is checked.
                selectedPosition = i;
            }
            options.add(new ChoiceItem(
                    swatch.name(),
                    getString(swatch.labelRes),
                    swatch.color,
                    swatch == selected));
        }
        showSelectorDialog(titleRes, row, options, selectedPosition, new DaoBatchTarget(action, 11));
    }

    /**
     * Prefills the input with the current name, placing the cursor at the end, and leaves the
     * positive button's handling to the listener attached after show.
     */
    public final void showRenameDialog(View anchor) {
        if (!isAdded()) {
            return;
        }
        View dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_theme_name_input, null, false);
        TextInputLayout inputLayout = dialogView.findViewById(R.id.textInputLayout);
        TextInputEditText nameInput = dialogView.findViewById(R.id.editThemeStudioNameDialog);
        ThemeSettings currentSettings = viewModel.getCustomTheme();
        String presetName = getPresetName(currentSettings);
        // A null name from getPresetName becomes empty text, so the field starts blank for unnamed
        // themes.
        nameInput.setText(presetName == null ? "" : presetName);
        // getText can return null for an EditText, so the selection is set only when text exists.
        if (nameInput.getText() != null) {
            nameInput.setSelection(nameInput.getText().length());
        }

        AlertBuilder builder = DialogStyler.createBuilder(requireContext());
        builder.setTitle(R.string.theme_studio_custom_name);
        AppDialog dialog = DialogStyler.styleInputDialog(
                builder.setView(dialogView)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, null),
                new DialogShowListener5(nameInput, 1));
        // The dismiss listener receives the anchor row so it can act on that row once the dialog
        // closes.
        DialogStyler.applyDismissListener(dialog, new ThemeDialogDismissListener(this, anchor, 1));
        dialog.show();
        // The builder registered null for the positive button, so this handler, which receives the
        // field, its layout and the dialog, decides what OK does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new EpgActionClickListener(7, this, nameInput, inputLayout, dialog));
    }

    /**
     * Finds the preset to overwrite by id, or by a case-insensitive name match when the id is
     * empty; otherwise it creates one. The list is then persisted and presetId, preset list and
     * dirty flag are refreshed. presetName must not be null.
     */
    public final void savePreset(String presetName, String presetId) {
        ThemeStudioViewModel vm = this.viewModel;
        Context ctx = vm.getApplication();
        ModeSelection baseTheme = vm.getBaseTheme();
        SwatchSelection baseThemeSwatch = vm.baseThemeData.getValue();
        if (baseThemeSwatch == null) {
            // Uses the same fallback as buildSignature, so a missing swatch selection saves the
            // same value that the signature describes.
            baseThemeSwatch = SwatchSelection.ofFollow(Swatch.SLATE_CYAN);
        }
        PlayerBehavior playerBehavior = vm.getPlayerBehavior();
        ThemeSettings customTheme = vm.getCustomTheme();
        ArrayList<ThemeProfile> presets = UiModeHelper.loadThemeProfiles(ctx);
        ThemeProfile preset = null;
        if (!TextUtils.isEmpty(presetId)) {
            // If the id is not found this yields null and the code falls through to creating a new
            // preset.
            preset = UiModeHelper.loadThemeProfile(ctx, presetId);
        } else {
            // Without an id, an existing preset with the same name is overwritten.
            for (ThemeProfile candidate : UiModeHelper.loadThemeProfiles(ctx)) {
                if (presetName.equalsIgnoreCase(candidate.name)) {
                    // The match is copied so edits below do not touch the object held by the
                    // loaded list.
                    preset = candidate.copy();
                    break;
                }
            }
        }
        boolean isNew = (preset == null);
        if (preset == null) {
            preset = new ThemeProfile();
            // Only new presets get a creation time; an existing one keeps its own.
            preset.createdAt = System.currentTimeMillis();
        }
        preset.name = presetName.trim();
        preset.themeSelection = baseTheme.copy();
        preset.selectorSelection = baseThemeSwatch.copy();
        preset.playerAppearanceMode = playerBehavior;
        // The stored config is a snapshot taken from the current custom theme, not the live
        // LiveData object.
        preset.config = UiModeHelper.snapshotSettings(ctx, customTheme).copy();
        preset.updatedAt = System.currentTimeMillis();
        if (isNew) {
            // New presets are inserted at the front, so the stored list is newest first.
            presets.add(0, preset.copy());
        } else {
            for (int i = 0; i < presets.size(); i++) {
                ThemeProfile existing = presets.get(i);
                // Existing presets are replaced in place by uuid match; preset.uuid must not be
                // null.
                if (preset.uuid.equals(existing.uuid)) {
                    presets.set(i, preset.copy());
                    break;
                }
            }
        }
        // The whole list is serialized and replaces the previous value; apply writes to disk in
        // the background but updates the in-memory preferences at once.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("wave_theme_presets_json", UiModeHelper.serializeThemeProfiles(presets))
                .apply();

        vm.presetId = preset.copy().uuid;

        // Reloading straight after apply sees the new list because the in-memory preferences are
        // already updated.
        ArrayList<ThemeProfile> updated = UiModeHelper.loadThemeProfiles(vm.getApplication());
        vm.presetListData.setValue(updated);
        // presetId now holds the saved uuid, so the dirty check compares it with the id loaded at
        // startup.
        vm.updateDirtyState();
        AppUtils.makeCustomToast(requireContext(), getString(R.string.theme_studio_preset_saved_success), 0).show();
    }

    /**
     * Each call builds a fresh context over AppTheme and applies ThemeColors to its theme;
     * onViewCreated calls it once per inflater.
     */
    public final AppContext getThemedContext() {
        AppContext themedContext = new AppContext(requireContext(), R.style.AppTheme);
        ThemeColors.applyTheme(requireContext(), themedContext.getTheme());
        return themedContext;
    }

    /**
     * For example "  Night " gives "Night", while null, "" or "   " give null; settings itself
     * must not be null.
     */
    public static String getPresetName(ThemeSettings settings) {
        if (TextUtils.isEmpty(settings.name)) {
            return null;
        }
        String trimmed = settings.name.trim();
        return TextUtils.isEmpty(trimmed) ? null : trimmed;
    }

    public final float dpToPx(float dp) {
        // For example 8 dp at density 2.0 gives 16 px.
        return dp * requireContext().getResources().getDisplayMetrics().density;
    }

    public final Drawable getTintedDrawable(android.content.Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            // A missing resource yields a transparent rounded rectangle with no stroke instead of
            // null.
            return createRoundedDrawable(0, 8f, 0, 0);
        }
        // mutate gives this drawable its own state, so later tinting or bounds changes do not
        // spread to other users of the resource.
        return drawable.mutate();
    }

    public final GradientDrawable createRoundedDrawable(int fillColor, float cornerDp, int strokeColor, int strokeDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dpToPx(cornerDp));
        // No stroke is drawn for a width of zero or less; otherwise the width is at least 1 px.
        if (strokeDp > 0) {
            drawable.setStroke(Math.max(1, Math.round(dpToPx(strokeDp))), strokeColor);
        }
        return drawable;
    }

    public final void showSelectorDialog(int titleRes, @NonNull View anchor, @NonNull ArrayList<ChoiceItem> options,
                                         int checkedPos, @NonNull SelectionCallback callback) {
        if (!isAdded()) {
            return;
        }
        // Fails fast when the fragment is not attached; the rest requires a live context.
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_custom_selector, null, false);
        TextView titleText = dialogView.findViewById(R.id.dialog_title);
        RecyclerView recyclerView = dialogView.findViewById(R.id.dialog_recycler_view);
        titleText.setText(titleRes);
        // The show listener receives the list and the checked position; DialogShowListener4 wraps
        // it further down.
        DialogShowListener10 showListener = new DialogShowListener10(this, recyclerView, checkedPos, 1);

        // Fails fast when the fragment is no longer attached.
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        // The layout manager keeps focus on one item, with an edge count of 1 and the anchor at
        // half the list height; smooth scrolling is on and instant scrolling is not preferred.
        layoutManager.stickyEnabled = true;
        layoutManager.setEdgeCount(1);
        layoutManager.setAnchorFraction(0.5f);
        layoutManager.smoothScrollEnabled = true;
        layoutManager.preferInstantScroll = false;
        recyclerView.setLayoutManager(layoutManager);

        AppContext themedContext = DialogStyler.resolveContext(requireContext());
        // Holds the item picked in the list until the dialog is dismissed.
        final ChoiceItem[] selectedHolder = new ChoiceItem[1];
        AppDialog dialog = new AlertBuilder(themedContext, R.style.TransparentDialogTheme)
                .setView(dialogView)
                .create();
        // Both listeners are attached before show so neither the show nor a dismiss event can be
        // missed.
        DialogStyler.applyShowListener(dialog, new DialogShowListener4(dialog, showListener, 8));
        DialogStyler.applyDismissListener(dialog, new DialogDismissListener4(2, this, anchor, selectedHolder, callback));
        SelectionCallback2 selectionCallback = new SelectionCallback2(selectedHolder, dialog, 1);
        ContentAdapter adapter = new ContentAdapter(3, selectionCallback, options);
        recyclerView.setAdapter(adapter);
        dialog.show();
        // The width is applied after show so it affects the window that is actually displayed.
        setDialogWidth(dialog);
    }

    /**
     * Sets the width to 85 percent of the display with wrap-content height (-2); a 1920 px wide
     * display gives 1632 px. Without a window or activity it does nothing.
     */
    public final void setDialogWidth(android.app.Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels * 0.85f);
        window.setLayout(width, -2);
    }
}
