/*
 * Turns color resource IDs into colors from the current theme, and builds that theme from the
 * user's mode and swatch choices. A static table links color resources to theme attributes.
 * resolveColor and resolveColorStateList look a resource up in that table and, when it is listed,
 * resolve the linked attribute through resolveThemeColor, which consults the table again when an
 * attribute points at a listed resource. applyTheme reads the mode, swatch and settings from
 * UiModeHelper and passes them to applyStyles, which layers styles onto a Theme.
 * computeBlendedColor mixes one color from a separate preview theme, and computeThemeHash folds
 * the three selections into one int.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.albevo.wave_iptv.R;

import app.color.ColorBlender;
import ui.UiModeHelper;

/**
 * Centralized theme color access.
 * Mapped color resources are resolved from theme attributes at runtime.
 */
public abstract class ThemeColors {
    /**
     * Keys are color resource IDs and values are theme attribute IDs. A lookup that returns 0
     * means the resource is not listed, so no attribute may be stored as 0. Many keys share one
     * attribute, so they all follow the same theme color.
     */
    public static final SparseIntArray colorToAttr;

    static {
        // The table is filled in a local variable and published to the static field only once
        // every entry is in place.
        SparseIntArray map = new SparseIntArray();
        map.put(R.color.navigator_text_default, R.attr.waveColorTextSecondary);
        map.put(R.color.programguide_time_badge_background_start, R.attr.waveColorProgramGuideTimeBadgeStart);
        map.put(R.color.programguide_time_badge_background_center, R.attr.waveColorProgramGuideTimeBadgeCenter);
        map.put(R.color.programguide_time_badge_background_end, R.attr.waveColorProgramGuideTimeBadgeEnd);
        map.put(R.color.programguide_time_badge_border, R.attr.waveColorProgramGuideTimeBadgeBorder);
        map.put(R.color.programguide_time_badge_icon_tint, R.attr.waveColorProgramGuideTimeBadgeIcon);
        map.put(R.color.programguide_channel_gradient_start, R.attr.waveColorProgramGuideChannelGradientStart);
        map.put(R.color.programguide_channel_gradient_center, R.attr.waveColorProgramGuideChannelGradientCenter);
        map.put(R.color.programguide_channel_gradient_end, R.attr.waveColorProgramGuideChannelGradientEnd);
        map.put(R.color.programguide_channel_selected_gradient_start, R.attr.waveColorProgramGuideChannelSelectedGradientStart);
        map.put(R.color.programguide_channel_selected_gradient_center, R.attr.waveColorProgramGuideChannelSelectedGradientCenter);
        map.put(R.color.programguide_channel_selected_gradient_end, R.attr.waveColorProgramGuideChannelSelectedGradientEnd);
        map.put(R.color.programguide_header_background, R.attr.waveColorProgramGuideHeaderBackground);
        map.put(R.color.programguide_selected_schedule_color, R.attr.waveColorProgramGuideSelectedSchedule);
        map.put(R.color.programguide_content_background, R.attr.waveColorProgramGuideContentBackground);
        map.put(R.color.programguide_past_schedule_color, R.attr.waveColorProgramGuidePastSchedule);
        map.put(R.color.programguide_default_schedule_color, R.attr.waveColorProgramGuideDefaultSchedule);
        map.put(R.color.programguide_progress_foreground_default, R.attr.waveColorProgramGuideProgressForeground);
        map.put(R.color.programguide_footer_background, R.attr.waveColorProgramGuideFooterBackground);
        map.put(R.color.programguide_channel_selected_border, R.attr.waveColorProgramGuideChannelSelectedBorder);
        map.put(R.color.programguide_filter_border_focused, R.attr.waveColorProgramGuideButtonFocused);
        // Two resources (this one and the filter focused border) resolve to the same
        // focused-button attribute, so they always show the same color.
        map.put(R.color.programguide_button_focused, R.attr.waveColorProgramGuideButtonFocused);

        // The drawer background and colorPrimaryDark both map to waveColorPrimaryDark, so they
        // change together.
        map.put(R.color.drawer_background, R.attr.waveColorPrimaryDark);
        map.put(R.color.navigator_item_selected_bg, R.attr.waveColorNavigatorItemSelectedBg);
        map.put(R.color.navigator_item_focused_bg, R.attr.waveColorNavigatorItemFocusedBg);
        map.put(R.color.navigator_text_selected, R.attr.waveColorNavigatorTextSelected);

        map.put(R.color.my_wave_card_surface_top, R.attr.waveColorZalriRixCardSurfaceTop);
        map.put(R.color.my_wave_card_surface_bottom, R.attr.waveColorZalriRixCardSurfaceBottom);
        map.put(R.color.my_wave_card_surface_stroke, R.attr.waveColorZalriRixCardSurfaceStroke);
        map.put(R.color.my_wave_card_default_frame, R.attr.waveColorZalriRixCardDefaultFrame);
        map.put(R.color.my_wave_card_overlay_center, R.attr.waveColorZalriRixCardOverlayCenter);
        map.put(R.color.my_wave_card_overlay_bottom, R.attr.waveColorZalriRixCardOverlayBottom);
        map.put(R.color.my_wave_card_focus_fill, R.attr.waveColorZalriRixCardFocusFill);
        map.put(R.color.my_wave_card_focus_ring, R.attr.waveColorZalriRixCardFocusRing);
        map.put(R.color.my_wave_tab_focus_inner_stroke, R.attr.waveColorZalriRixTabFocusInnerStroke);
        map.put(R.color.my_wave_tab_focus_ring, R.attr.waveColorZalriRixTabFocusRing);
        map.put(R.color.my_wave_tab_glass_default_top, R.attr.waveColorZalriRixTabDefaultTop);
        map.put(R.color.my_wave_tab_glass_default_bottom, R.attr.waveColorZalriRixTabDefaultBottom);
        map.put(R.color.my_wave_tab_glass_default_stroke, R.attr.waveColorZalriRixTabDefaultStroke);
        map.put(R.color.my_wave_tab_glass_highlight, R.attr.waveColorZalriRixTabHighlight);
        map.put(R.color.my_wave_tab_glass_pressed_top, R.attr.waveColorZalriRixTabPressedTop);
        map.put(R.color.my_wave_tab_glass_pressed_bottom, R.attr.waveColorZalriRixTabPressedBottom);
        map.put(R.color.my_wave_tab_glass_selected_top, R.attr.waveColorZalriRixTabSelectedTop);
        map.put(R.color.my_wave_tab_glass_selected_bottom, R.attr.waveColorZalriRixTabSelectedBottom);
        map.put(R.color.my_wave_tab_glass_selected_stroke, R.attr.waveColorZalriRixTabSelectedStroke);
        map.put(R.color.my_wave_tab_text_default, R.attr.waveColorZalriRixTabTextDefault);
        map.put(R.color.epg_button_focused, R.attr.waveColorGlassFocused);
        map.put(R.color.epg_button_pressed, R.attr.waveColorGlassPressed);
        map.put(R.color.epg_button_normal, R.attr.waveColorGlassBackground);
        // The secondary-button colors reuse the settings-card, card and text attributes rather
        // than attributes of their own.
        map.put(R.color.button_secondary_focused, R.attr.waveColorSettingsCardFocused);
        map.put(R.color.button_secondary_pressed, R.attr.waveColorCardBackgroundDark);
        map.put(R.color.button_secondary_border, R.attr.waveColorTextSecondary);
        map.put(R.color.button_secondary_normal, R.attr.waveColorCardSelected);

        map.put(R.color.colorPrimaryDark, R.attr.waveColorPrimaryDark);
        map.put(R.color.colorAccent, R.attr.waveColorAccent);
        map.put(R.color.colorPrimary, R.attr.waveColorPrimary);
        map.put(R.color.accent_color, R.attr.waveColorAccent);
        map.put(R.color.accent_color_dark, R.attr.waveColorAccentSecondary);
        map.put(R.color.accent_color_darker, R.attr.waveColorAccentSecondary);
        map.put(R.color.border_menu, R.attr.waveColorBorderMenu);

        map.put(R.color.text_primary, R.attr.waveColorTextPrimary);
        map.put(R.color.text_secondary, R.attr.waveColorTextSecondary);
        map.put(R.color.text_overlay_secondary, R.attr.waveColorTextOverlaySecondary);

        map.put(R.color.card_background, R.attr.waveColorCardBackground);
        map.put(R.color.card_background_highlight, R.attr.waveColorCardBackgroundHighlight);
        map.put(R.color.card_selected, R.attr.waveColorCardSelected);
        map.put(R.color.card_background_dark, R.attr.waveColorCardBackgroundDark);
        map.put(R.color.selected_background_color, R.attr.waveColorSettingsFocusBackground);

        map.put(R.color.tooltip_icon_color, R.attr.waveColorTextSecondary);
        map.put(R.color.tooltip_content_title_color, R.attr.waveColorTextPrimary);
        map.put(R.color.tooltip_text_color, R.attr.waveColorTextPrimary);
        map.put(R.color.tooltip_title_color, R.attr.waveColorTextPrimary);
        map.put(R.color.tooltip_background, R.attr.waveColorCardBackground);

        map.put(R.color.focused_accent, R.attr.waveColorAccent);
        map.put(R.color.search_hint_color, R.attr.waveColorTextSecondary);
        map.put(R.color.day_selector_selected, R.attr.waveColorAccent);
        map.put(R.color.navigator_epg_progress, R.attr.waveColorAccent);

        map.put(R.color.halo_light, R.attr.waveColorAccentGlow);
        map.put(R.color.halo_light_hover, R.attr.waveColorAccentGlowHover);
        map.put(R.color.glass_bg, R.attr.waveColorGlassBackground);
        map.put(R.color.glass_bg_focused, R.attr.waveColorGlassFocused);
        map.put(R.color.glass_bg_pressed, R.attr.waveColorGlassPressed);
        map.put(R.color.glass_bg_disabled, R.attr.waveColorGlassDisabled);

        // Normal and plain chip colors map to the same attributes, so both variants resolve to one
        // color. Only the selected background differs, taking the accent.
        map.put(R.color.chip_background_color, R.attr.waveColorCardBackground);
        map.put(R.color.chip_text_color, R.attr.waveColorTextPrimary);
        map.put(R.color.chip_background_color_normal, R.attr.waveColorCardBackground);
        map.put(R.color.chip_text_color_normal, R.attr.waveColorTextPrimary);
        map.put(R.color.chip_background_color_selected, R.attr.waveColorAccent);

        map.put(R.color.dialog_text_color, R.attr.waveColorTextPrimary);
        map.put(R.color.dialog_text_color_secondary, R.attr.waveColorTextSecondary);
        map.put(R.color.dialog_background_color, R.attr.waveColorCardBackground);
        map.put(R.color.dialog_title_color, R.attr.waveColorTextPrimary);

        map.put(R.color.Settings_card_background, R.attr.waveColorSettingsCardBackground);
        map.put(R.color.Settings_card_background_focused, R.attr.waveColorSettingsCardFocused);
        map.put(R.color.Settings_card_background_elevated, R.attr.waveColorSettingsCardElevated);
        map.put(R.color.Settings_card_selected, R.attr.waveColorSettingsCardSelected);
        map.put(R.color.Settings_button_primary, R.attr.waveColorSettingsButtonPrimary);
        map.put(R.color.Settings_button_focused_background, R.attr.waveColorSettingsButtonFocusedBg);
        map.put(R.color.Settings_button_pressed_background, R.attr.waveColorSettingsButtonPressedBg);
        map.put(R.color.Settings_button_default_background, R.attr.waveColorSettingsButtonDefaultBg);
        map.put(R.color.Settings_focus_border, R.attr.waveColorSettingsFocusBorder);
        map.put(R.color.Settings_focus_highlight, R.attr.waveColorSettingsFocusHighlight);
        map.put(R.color.Settings_focus_background, R.attr.waveColorSettingsFocusBackground);
        map.put(R.color.Settings_drawer_background, R.attr.waveColorSettingsDrawerBackground);
        map.put(R.color.Settings_accent_color, R.attr.waveColorSettingsAccent);
        map.put(R.color.Settings_colorPrimary, R.attr.waveColorSettingsCardElevated);
        map.put(R.color.Settings_colorPrimaryDark, R.attr.waveColorSettingsDrawerBackground);
        map.put(R.color.Settings_colorAccent, R.attr.waveColorSettingsAccent);
        map.put(R.color.Settings_background_dark, R.attr.waveColorSettingsBackground);
        map.put(R.color.Settings_text_primary, R.attr.waveColorSettingsTextPrimary);
        map.put(R.color.Settings_text_secondary, R.attr.waveColorSettingsTextSecondary);
        map.put(R.color.Settings_divider_color, R.attr.waveColorSettingsDivider);
        map.put(R.color.Settings_item_focused_background, R.attr.waveColorSettingsFocusHighlight);
        map.put(R.color.Settings_item_selected_background_light, R.attr.waveColorSettingsFocusBackground);

        // Once assigned here, the table is shared by every resolve method in the class.
        colorToAttr = map;
    }

    /**
     * Reads the stored mode, swatch and theme settings for the given context and layers the
     * matching styles onto the theme. Use applyStyles directly when the selections are already at
     * hand.
     */
    public static void applyTheme(Context context, Resources.Theme theme) {
        ModeSelection modeSelection = UiModeHelper.getModeSelection(context);
        SwatchSelection swatchSelection = UiModeHelper.getSwatchSelection(context);
        ThemeSettings themeSettings = UiModeHelper.getThemeSettings(context);
        applyStyles(theme, modeSelection, swatchSelection, themeSettings);
    }

    public static void applyStyles(
            Resources.Theme theme,
            ModeSelection modeSelection,
            SwatchSelection swatchSelection,
            ThemeSettings themeSettings) {
        // When the mode selection's isFollow() is true, its own mode is used; otherwise the base
        // mode saved in the theme settings is used.
        BaseThemeMode mode = modeSelection.isFollow() ? modeSelection.mode : themeSettings.baseThemeMode;
        // Each applyStyle call forces its values over earlier ones. The mode style goes first, the
        // swatch then overrides any attributes they share, and the overlays below override both.
        theme.applyStyle(UiModeHelper.getModeTheme(mode).styleRes, true);
        // The swatch follows the same rule as the mode: the selection's own swatch when isFollow()
        // is true, otherwise the swatch from the styles derived from the settings.
        theme.applyStyle(swatchSelection.isFollow()
                ? swatchSelection.swatch.styleRes
                : UiModeHelper.getThemeStyles(themeSettings).swatch.styleRes, true);
        // The three overlay styles are applied only when either selection's kind equals 2. They
        // are applied in primary, secondary, tertiary order, so for shared attributes the tertiary
        // overlay wins.
        if (modeSelection.kind == 2 || swatchSelection.kind == 2) {
            theme.applyStyle(UiModeHelper.getThemeStyles(themeSettings).primaryOverlay.styleRes, true);
            theme.applyStyle(UiModeHelper.getThemeStyles(themeSettings).secondaryOverlay.styleRes, true);
            theme.applyStyle(UiModeHelper.getThemeStyles(themeSettings).tertiaryOverlay.styleRes, true);
        }
    }

    /**
     * Returns one opaque color mixed from four attributes of the given mode's theme. It does not
     * change the caller's theme.
     */
    public static int computeBlendedColor(Context context, BaseThemeMode mode) {
        // The wrapper creates its own Theme object, so applying the mode style to it affects only
        // this preview context.
        ContextThemeWrapper previewContext = new ContextThemeWrapper(context, R.style.AppTheme);
        previewContext.getTheme().applyStyle(UiModeHelper.getModeTheme(mode).styleRes, true);
        int primary = resolveThemeColor(R.attr.waveColorPrimaryDark, previewContext);
        int glass = resolveThemeColor(R.attr.waveColorGlassFocused, previewContext);
        int card = resolveThemeColor(R.attr.waveColorCardBackgroundHighlight, previewContext);
        int elevated = resolveThemeColor(R.attr.waveColorSettingsCardElevated, previewContext);
        float elevatedAmount = 0.24f;
        float cardAmount = 0.18f;
        // Mixes in three fixed steps. Primary and glass are blended at 0.58, the result with the
        // elevated card color at 0.24, then with the highlighted card color at 0.18. Reordering
        // the steps changes the output because each step works on the previous result.
        int blended = ColorBlender.blend(0.58f, primary, glass);
        blended = ColorBlender.blend(elevatedAmount, blended, elevated);
        blended = ColorBlender.blend(cardAmount, blended, card);
        // Alpha is forced to 255, so the result is fully opaque whatever the blended colors
        // carried.
        return ColorBlender.withAlpha(blended, 255);
    }

    /**
     * Resolves a theme attribute to a color int, following the resource table when the attribute
     * points at a listed color resource.
     */
    public static int resolveThemeColor(int attr, Context context) {
        TypedValue typedValue = new TypedValue();
        // With reference resolution on, an attribute that is not set in the theme yields 0.
        // Callers cannot tell that from a resolved color whose int value is 0.
        if (!context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return 0;
        }
        // A nonzero resourceId means the attribute pointed at a resource. A zero resourceId means
        // the color was stored inline in the theme, and typedValue.data holds it.
        if (typedValue.resourceId != 0) {
            int mapped = colorToAttr.get(typedValue.resourceId, 0);
            // A mapped value of 0 means the resource is not in the table, and is turned into null
            // so the checks below read as "listed or not".
            Integer mappedAttr = mapped != 0 ? mapped : null;
            // Suppose attr resolves to a resource that maps back to attr itself. The resource is
            // read directly here, because resolving the same attr again would come back to this
            // point without end.
            if (mappedAttr != null && mappedAttr == attr) {
                // A color-state-list resource yields its default color, so state variants are
                // flattened to one value. A plain color falls through to getColor.
                ColorStateList colorStateList = ContextCompat.getColorStateList(context, typedValue.resourceId);
                if (colorStateList != null) {
                    return colorStateList.getDefaultColor();
                }
                return ContextCompat.getColor(context, typedValue.resourceId);
            }
            // Suppose attr resolves to a resource listed under a different attribute. The color is
            // then taken from that attribute, so the lookup continues through the table until it
            // reaches an inline color, an unlisted resource, or a resource mapped to the attribute
            // being resolved.
            if (mappedAttr != null) {
                return resolveThemeColor(mappedAttr, context);
            }
            // The resource is not in the table, so its own value is used as is.
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * A listed resource is replaced by the color its theme attribute currently resolves to in the
     * context. An unlisted resource is read directly, which fails for an ID that names no color.
     */
    public static int resolveColor(int colorResId, Context context) {
        int mapped = colorToAttr.get(colorResId, 0);
        Integer attrId = mapped != 0 ? mapped : null;
        // For example, R.color.text_primary maps to waveColorTextPrimary, so the result comes from
        // the context's theme rather than from the resource file.
        if (attrId != null) {
            return resolveThemeColor(attrId, context);
        }
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Same lookup as resolveColor, but returns a ColorStateList.
     */
    public static ColorStateList resolveColorStateList(int colorResId, Context context) {
        int mapped = colorToAttr.get(colorResId, 0);
        Integer attrId = mapped != 0 ? mapped : null;
        if (attrId != null) {
            // A listed resource becomes a single-color list from its theme attribute, so any
            // per-state colors defined in the resource are dropped.
            return ColorStateList.valueOf(resolveThemeColor(attrId, context));
        }
        // An unlisted resource is returned as a full state list when it can be read as one.
        // Otherwise its plain color is wrapped in a single-color list.
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorResId);
        if (colorStateList != null) {
            return colorStateList;
        }
        return ColorStateList.valueOf(ContextCompat.getColor(context, colorResId));
    }

    /**
     * Folds the JSON text of the mode selection, the swatch selection and the styles derived from
     * the settings into one int. Any change in those texts almost always changes the result, while
     * equal texts always give equal results.
     */
    public static int computeThemeHash(Context context) {
        ModeSelection modeSelection = UiModeHelper.getModeSelection(context);
        SwatchSelection swatchSelection = UiModeHelper.getSwatchSelection(context);
        ThemeSettings themeSettings = UiModeHelper.getThemeSettings(context);
        // Starts at 17 and multiplies by 31 before adding each part. For example, after the first
        // part the value is 31 * 17 + h = 527 + h. Overflow wraps, which is harmless for a hash.
        int result = 17;
        result = 31 * result + modeSelection.toJson().toString().hashCode();
        result = 31 * result + swatchSelection.toJson().toString().hashCode();
        // Hashing the derived styles rather than the raw settings means only settings that change
        // the resulting styles affect the value.
        result = 31 * result + UiModeHelper.getThemeStyles(themeSettings).toJson().toString().hashCode();
        return result;
    }
}
