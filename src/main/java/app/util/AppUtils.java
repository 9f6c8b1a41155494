/*
 * Static helpers that the app's screens share, most of them reading or writing the private
 * IPTVPrefs preferences through prefs() so that every caller sees one settings file. Many public
 * methods are thin aliases of one implementation, so a change of behaviour belongs in the target
 * method, such as getUiTextSize, applyTextScaling, getBufferPreset or checkPremiumAccess.
 * Drawables are built from the focus and panel styles chosen in settings. Dialogs opened here are
 * kept in currentDialog so that isDialogShowing and dismissCurrentDialog can find and close them,
 * and premium checks go through PremiumManager, which answers a StateListener with resume or
 * pause. Guide imports are staged in epg_staging and then swapped into epg inside one transaction,
 * and backups write each preference together with its type to a JSON file that restoreBackup reads
 * back.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.managers.SubscriptionManager;
import com.albevo.wave_iptv.utils.PremiumManager;
import com.albevo.wave_iptv.utils.TimeFormatHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kotlin.jvm.functions.Function2;

/**
 * Shared helpers of the app: toasts, text scale and fonts, drawables of cards and rows, time
 * formats and offsets, preferences of players and buffers, premium gates (which rest on
 * SubscriptionManager.isUserPremium), backups, device identity and key building for imports.
 * Most settings live in the "IPTVPrefs" preferences.
 */
public final class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Name of the private preferences file that prefs() opens; createBackup saves all of this
     * file's entries and restoreBackup writes them back into it.
     */
    public static final String PREFS = "IPTVPrefs";

    /** The dialog shown last through this class (premium, chooser, message), or null. */
    public static Dialog currentDialog;
    /** True while a premium overlay covers the screen. */
    public static volatile boolean premiumOverlayActive;
    /** True on Amazon Fire TV devices (set by detectDeviceType). */
    public static boolean isFireTv;
    /** Set when the device lacks a usable D-pad focus model (touch-only, set by detectDeviceType). */
    public static boolean autoUpdateFlagC;
    /** Set on low-RAM devices (set by detectDeviceType); MyApplication turns tracing off then. */
    public static boolean isAutoUpdateEnabledB;
    /**
     * Set by detectDeviceType when the runtime's maximum heap is below 128 MB (128 × 1024 × 1024
     * bytes).
     */
    public static boolean isAutoUpdateEnabledC;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AppUtils() {
    }

    public static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every caller reads and writes the same private
        // file whatever Context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- toasts

    public static Toast makeCustomToast(Context context, CharSequence text, int duration) {
        // Returns the toast without showing it, so the caller must call show(). Every toast helper
        // below ends in one of the two Toast.makeText overloads and uses no custom layout.
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeCustomToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * The app-prefixed, text and resource variants are aliases: the text ones reach the
     * CharSequence overload and the resource ones the int overload.
     */
    public static Toast appMakeCustomToast(Context context, CharSequence text, int duration) {
        return makeCustomToast(context, text, duration);
    }

    public static Toast appMakeToast(Context context, int resId, int duration) {
        return makeToast(context, resId, duration);
    }

    public static Toast appMakeToast(Context context, CharSequence text, int duration) {
        return makeToast(context, text, duration);
    }

    public static Toast makeTextToast(Context context, CharSequence text, int duration) {
        return makeToast(context, text, duration);
    }

    public static Toast makeResToast(Context context, int resId, int duration) {
        return makeToast(context, resId, duration);
    }

    // ---------------------------------------------------------------- text scale and fonts

    /** Base sizes in sp of the text roles 1 (title) to 4 (secondary). */
    private static float baseSize(int role) {
        // Roles 1 to 3 map to fixed sizes, and every other value, 0 and negatives included, falls
        // to the 13 sp secondary size. applyScaledTextSize multiplies the result by the user's
        // scale.
        switch (role) {
            case 1: return 22f;
            case 2: return 18f;
            case 3: return 16f;
            default: return 13f;
        }
    }

    public static TextScaleConfig getUiTextSize(Context context) {
        // A null context gives the NORMAL scale without reading preferences. Otherwise
        // TextScaleConfig.fromPref turns the stored "ui_text_size" string (default "normal") into
        // a config. The getters below all forward here.
        if (context == null) return TextScaleConfig.NORMAL;
        return TextScaleConfig.fromPref(prefs(context).getString("ui_text_size", "normal"));
    }

    public static TextScaleConfig getTextScaleConfig(Context context) {
        return getUiTextSize(context);
    }

    public static TextScaleConfig getTextSize(Context context) {
        return getUiTextSize(context);
    }

    public static TextScaleConfig getOption(Context context) {
        return getUiTextSize(context);
    }

    public static TextScaleConfig rowTextStyle(Context context) {
        return getUiTextSize(context);
    }

    /**
     * Returns only the numeric factor, for callers that size other views by the same setting.
     */
    public static float getUiTextScale(Context context) {
        return getUiTextSize(context).scale;
    }

    public static void applyScaledTextSizeFromConfig(TextView view, TextScaleConfig config, int role) {
        // A null config falls back to a factor of 1, so the role's base size is applied unscaled.
        applyScaledTextSize(view, config != null ? config.scale : 1f, role);
    }

    public static void applyTextScale(TextView view, TextScaleConfig config, int role) {
        applyScaledTextSizeFromConfig(view, config, role);
    }

    public static void applyTextStyle(TextView view, TextScaleConfig config, int role) {
        applyScaledTextSizeFromConfig(view, config, role);
    }

    public static void applyOption(TextView view, TextScaleConfig config, int role) {
        applyScaledTextSizeFromConfig(view, config, role);
    }

    public static void applyScaledTextSize(TextView view, float scale, int role) {
        if (view == null) return;
        // Sets an absolute size in sp from the role and the scale, not one relative to the view's
        // current size, so repeated calls never compound. Example: role 1 at scale 1.2 gives 22 ×
        // 1.2 = 26.4 sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseSize(role) * scale);
    }

    /** Scales every TextView under root from the size it had when first scaled. */
    public static void applyTextScaling(View root, TextScaleConfig config) {
        // Unlike applyScaledTextSize, this keeps each view's own size. The first call stores the
        // view's pixel size under a view tag, and later calls scale from that stored value.
        // Example: a 20 px label becomes 24 px at 1.2, and then 30 px, not 36, when 1.5 is applied
        // next. Views that are neither TextView nor ViewGroup are left alone.
        if (root == null || config == null) return;
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            Object base = tv.getTag(R.id.app_core_base_text_size);
            // A tag that is not a Float means this is the first visit, so the current size becomes
            // the base.
            float px = base instanceof Float ? (Float) base : tv.getTextSize();
            // The base is written back on every call so it survives; without it, each call would
            // multiply an already scaled size.
            tv.setTag(R.id.app_core_base_text_size, px);
            // The size is set in pixels to match the stored base, so screen density is not applied
            // a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * config.scale);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextScaling(group.getChildAt(i), config);
            }
        }
    }

    public static void applyTextSize(View root, TextScaleConfig config) {
        applyTextScaling(root, config);
    }

    public static int scaleDimension(float scale, int base) {
        // Rounds to the nearest pixel: 48 at 1.15 gives 55.2, rounded to 55.
        return Math.round(base * scale);
    }

    public static void scaleHeight(View view, float scale) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height is scaled. MATCH_PARENT and WRAP_CONTENT are negative and zero
        // means no height, so these are left as they are.
        if (lp == null || lp.height <= 0) return;
        Object base = view.getTag(R.id.app_core_base_height);
        // Same base-tag scheme as applyTextScaling: the height first seen is kept under a tag so
        // repeated scaling starts from it. Example: 100 scaled by 1.1 and then by 1.3 gives 110
        // and then 130.
        int h = base instanceof Integer ? (Integer) base : lp.height;
        view.setTag(R.id.app_core_base_height, h);
        lp.height = Math.round(h * scale);
        view.setLayoutParams(lp);
    }

    public static void scaleViewSize(View view, float scale) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) return;
        Object base = view.getTag(R.id.app_core_base_size);
        // Both dimensions are saved together on the first call as the base, and later calls reuse
        // the array held in the tag.
        int[] size = base instanceof int[] ? (int[]) base : new int[]{lp.width, lp.height};
        view.setTag(R.id.app_core_base_size, size);
        // Each side is scaled only when it is a fixed positive size, so a view 200 px wide and
        // WRAP_CONTENT tall keeps its wrapped height.
        if (size[0] > 0) lp.width = Math.round(size[0] * scale);
        if (size[1] > 0) lp.height = Math.round(size[1] * scale);
        view.setLayoutParams(lp);
    }

    public static void scaleViewByConfig(View view, TextScaleConfig config) {
        // A text view gets its font scaled. Any other view, a layout included, has its own fixed
        // width and height scaled, not its children. A null config means a factor of 1, which
        // restores a saved base size.
        if (view instanceof TextView) {
            applyTextScaling(view, config);
        } else {
            scaleViewSize(view, config != null ? config.scale : 1f);
        }
    }

    /** Font ids 0..9 of the "ui_text_font" setting; 9 is the system default. */
    private static final String[] FONT_KEYS = {"sans", "light", "medium", "condensed", "serif",
            "mono", "black", "thin", "casual", "default"};
    /**
     * Must stay parallel to FONT_KEYS: entry i here is the font family for key i there, and the
     * null at index 9 selects Typeface.DEFAULT.
     */
    private static final String[] FONT_FAMILIES = {"sans-serif", "sans-serif-light",
            "sans-serif-medium", "sans-serif-condensed", "serif", "monospace", "sans-serif-black",
            "sans-serif-thin", "casual", null};

    public static String fontKey(int fontId) {
        // Any id outside 0..9 is read as 9, so a bad id gives the "default" key instead of an
        // array index error.
        return FONT_KEYS[fontId >= 0 && fontId < FONT_KEYS.length ? fontId : 9];
    }

    public static int getUiFontId(Context context) {
        // The stored key is matched against FONT_KEYS by exact, case-sensitive equality. A null
        // context, a missing setting or an unknown key all give 9.
        if (context == null) return 9;
        String key = prefs(context).getString("ui_text_font", "default");
        for (int i = 0; i < FONT_KEYS.length; i++) {
            if (FONT_KEYS[i].equals(key)) return i;
        }
        return 9;
    }

    public static int getTextFont(Context context) {
        return getUiFontId(context);
    }

    public static int getFont(Context context) {
        return getUiFontId(context);
    }

    public static Typeface typefaceFor(int fontId) {
        String family = FONT_FAMILIES[fontId >= 0 && fontId < FONT_FAMILIES.length ? fontId : 9];
        // An out-of-range id is treated as 9, as in fontKey. Family names go to Typeface.create
        // with the normal style.
        return family == null ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL);
    }

    public static void applyFont(TextView view, int fontId, int role) {
        if (view == null) return;
        // The view's present style (bold, italic) is kept, and roles 1 and 2, and any lower value,
        // also get bold. Example: an italic title ends up bold italic.
        int style = view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL;
        if (role <= 2) style |= Typeface.BOLD;
        view.setTypeface(typefaceFor(fontId), style);
    }

    public static void applyFontFamily(TextView view) {
        if (view == null) return;
        int style = view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL;
        // Applies the user's chosen font and keeps the view's style, unlike applyFont, which may
        // add bold.
        view.setTypeface(typefaceFor(getUiFontId(view.getContext())), style);
    }

    public static void applyTypeface(TextView view) {
        applyFontFamily(view);
    }

    public static void applyTextDefaults(TextView view) {
        applyFontFamily(view);
    }

    // ---------------------------------------------------------------- colours and drawables

    public static int resolveAccent(Context context) {
        // Returns the focus style's accent colour, not the plain colour that the card and frame
        // drawables use.
        return getNavigatorFocusStyle(context).getAccentColor();
    }

    public static void applyAccent(View view, int accent) {
        if (view == null) return;
        // The normal state is translucent white: the mask keeps the white RGB of the first value
        // and the OR puts 0x22 in the alpha byte, giving 0x22FFFFFF. The focused, selected and
        // activated states use the accent, and both drawables are 8 dp rounded rectangles.
        view.setBackground(focusable(rounded(0x33FFFFFF & 0x00FFFFFF | 0x22000000, 8f, view.getContext()),
                rounded(accent, 8f, view.getContext())));
    }

    public static void applyTextAccent(TextView view, int accent, int role) {
        if (view == null) return;
        applyScaledTextSizeFromConfig(view, getUiTextSize(view.getContext()), role);
        // The focused entry is listed first because a ColorStateList uses the first matching entry
        // and the empty set matches every state. The text is the accent when focused and white
        // otherwise, and its size is first reset from the user's scale for the role.
        view.setTextColor(new android.content.res.ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {}}, new int[]{accent, Color.WHITE}));
    }

    private static float dp(Context context, float v) {
        // Converts dp to pixels with the display density: 8 dp at density 2 is 16 px.
        return v * context.getResources().getDisplayMetrics().density;
    }

    private static GradientDrawable rounded(int color, float radiusDp, Context context) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(context, radiusDp));
        return d;
    }

    private static StateListDrawable focusable(Drawable normal, Drawable focused) {
        // Focused, selected and activated share one drawable. The empty state set is added last
        // because a StateListDrawable takes the first matching entry, and an empty set matches all
        // states, so adding it first would hide the others.
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_focused}, focused);
        s.addState(new int[]{android.R.attr.state_selected}, focused);
        s.addState(new int[]{android.R.attr.state_activated}, focused);
        s.addState(new int[]{}, normal);
        return s;
    }

    /** A card: transparent dark normally, the focus colour (with alpha) when focused/selected. */
    public static Drawable buildCardState(float radiusDp, int alpha, Context context) {
        int accent = getNavigatorFocusStyle(context).getColor();
        // The accent's RGB is kept and its alpha is replaced by the clamped value: alpha 0xCC
        // gives the accent at 80% opacity, and 300 is cut to 255. The unfocused look is black at
        // 0x33 alpha.
        int focused = (accent & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
        return focusable(rounded(0x33000000, radiusDp, context), rounded(focused, radiusDp, context));
    }

    public static Drawable buildBackgroundDrawable(float radiusDp, int level, Context context) {
        // The level is clamped to 0..4 and each step adds 0x22 of alpha to white: level 0 is fully
        // transparent, level 2 is 0x44 and level 4 is 0x88.
        int alpha = Math.max(0, Math.min(4, level)) * 0x22;
        return rounded(Color.argb(alpha, 255, 255, 255), radiusDp, context);
    }

    public static Drawable createPanelBackground(float radiusDp, int level, Context context) {
        GradientStyle style = getNavigatorPanelStyle(context);
        // The style's colour array is cloned before the drawable is built, so the drawable gets
        // its own array.
        GradientDrawable d = new GradientDrawable(style.orientation, style.colors.clone());
        d.setCornerRadius(dp(context, radiusDp));
        // The stored percent becomes an alpha of 0..255: the default 90 gives 229.5, rounded to
        // 230.
        d.setAlpha(Math.round(getNavigatorPanelBgAlpha(context) * 2.55f));
        return d;
    }

    public static Drawable buildButtonState(Context context, float radiusDp) {
        // A button uses the card drawable at full alpha, so its focused look is the solid focus
        // colour.
        return buildCardState(radiusDp, 255, context);
    }

    /** A focus frame: an outline in the focus colour, empty when not focused. */
    public static Drawable buildFocusState(Context context, float radiusDp) {
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(dp(context, radiusDp));
        frame.setColor(Color.TRANSPARENT);
        // The stroke is 2 dp wide but never under 1 px, so it stays visible on low-density
        // screens.
        frame.setStroke(Math.max(1, Math.round(dp(context, 2))), getNavigatorFocusStyle(context).getColor());
        // The unfocused state is an empty GradientDrawable, so nothing is drawn until the view is
        // focused, selected or activated.
        return focusable(new GradientDrawable(), frame);
    }

    public static Drawable buildNavItemDrawable(Context context) {
        // Navigation items and list rows use the same 6 dp card, with the focus colour at 0xCC
        // alpha.
        return buildCardState(6f, 0xCC, context);
    }

    public static Drawable rowBackground(Context context) {
        return buildCardState(6f, 0xCC, context);
    }

    public static Drawable buildProgressDrawable(Context context) {
        // The track is translucent white and the fill uses the accent colour.
        GradientDrawable track = rounded(0x40FFFFFF, 2f, context);
        GradientDrawable fill = rounded(getNavigatorFocusStyle(context).getAccentColor(), 2f, context);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track,
                new ClipDrawable(fill, android.view.Gravity.START, ClipDrawable.HORIZONTAL)});
        // These are the layer ids a ProgressBar looks up, so the bar sets the level of the fill
        // layer rather than drawing the whole stack. The ClipDrawable then reveals the fill
        // horizontally from the start edge.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public static void animateButtonPress(View button, boolean active) {
        if (button == null) return;
        // Any running animation is cancelled first, so a quick second press starts again from 0.9
        // rather than from a half-finished scale.
        button.animate().cancel();
        button.setScaleX(0.9f);
        button.setScaleY(0.9f);
        // The spring back to full size takes longer when active (220 ms) than otherwise (150 ms).
        android.view.ViewPropertyAnimator press = button.animate().scaleX(1f).scaleY(1f).setDuration(active ? 220 : 150);
        // A favourite button ends showing its new state (variant 0: favourite).
        if (button instanceof com.google.android.material.button.MaterialButton) {
            // Only a MaterialButton gets the listener, with variant 0 when active and 1 otherwise;
            // other views only scale.
            press.setListener(new FavoriteButtonAnimatorListener((com.google.android.material.button.MaterialButton) button, button.getContext(), active ? 0 : 1));
        }
        press.start();
    }

    public static void animateFavoriteButton(View button, boolean favorite) {
        animateButtonPress(button, favorite);
    }

    // ---------------------------------------------------------------- player navigator style

    public static int getNavigatorStyle(Context context) {
        // Returns the style's position in GradientStyle.values(), so reordering the enum constants
        // changes the number returned for the same saved setting.
        return Arrays.asList(GradientStyle.values()).indexOf(getNavigatorPanelStyle(context));
    }

    public static GradientStyle getNavigatorPanelStyle(Context context) {
        // GradientStyle.fromKey turns the stored key, default DARK, into a style.
        return GradientStyle.fromKey(prefs(context).getString("navigator_panel_style", GradientStyle.DARK.key));
    }

    public static FocusStyle getNavigatorFocusStyle(Context context) {
        if (context == null) return FocusStyle.FROST;
        // A null context gives FROST without touching preferences; otherwise FocusStyle.fromKey
        // resolves the stored key.
        return FocusStyle.fromKey(prefs(context).getString("navigator_focus_style", FocusStyle.FROST.key));
    }

    /** Panel opacity in percent (0..100). */
    public static int getNavigatorPanelBgAlpha(Context context) {
        // The value is also clamped on read, so an out-of-range value written elsewhere still
        // gives 0..100.
        return Math.max(0, Math.min(100, prefs(context).getInt("navigator_panel_bg_alpha", 90)));
    }

    public static void saveNavigatorAlpha(int percent, Context context) {
        // Clamped before writing: 150 is saved as 100 and -5 as 0.
        prefs(context).edit().putInt("navigator_panel_bg_alpha", Math.max(0, Math.min(100, percent))).apply();
    }

    // ---------------------------------------------------------------- cards, thresholds

    public static int getEpgCardSize(Context context) {
        return getEpgListCardSize(context); // the key the guide card size row writes (epg_list_card_size)
    }

    public static int getEpgListCardSize(Context context) {
        // The stored string is read into a size level by parseLevel; the two getters above forward
        // here.
        return parseLevel(prefs(context).getString("epg_list_card_size", "normal"));
    }

    public static int getCardSize(Context context) {
        return getEpgListCardSize(context);
    }

    /** Size levels 0 (smallest) .. 4; "normal" is 2. */
    private static int parseLevel(String value) {
        // Named sizes are matched first. Any other string is read as a number and clamped, so "7"
        // gives 4 and "-1" gives 0, while text that is not a number, "normal" included, gives 2.
        if (value == null) return 2;
        switch (value) {
            case "xsmall": return 0;
            case "small": return 1;
            case "large": return 3;
            case "xlarge": return 4;
            default:
                try {
                    return Math.max(0, Math.min(4, Integer.parseInt(value)));
                } catch (NumberFormatException e) {
                    return 2;
                }
        }
    }

    public static int clampWatchedThreshold(int percent) {
        // Keeps a threshold within 50..100: 30 becomes 50 and 120 becomes 100.
        return Math.max(50, Math.min(100, percent));
    }

    public static int normalizeId(int percent) {
        return clampWatchedThreshold(percent);
    }

    public static int getWatchedThresholdPercent(Context context) {
        // Defaults to 95 when nothing is saved, and a saved value is clamped as well.
        return clampWatchedThreshold(prefs(context).getInt("watched_movies_threshold_percent", 95));
    }

    public static int getWatchedThreshold(Context context) {
        return getWatchedThresholdPercent(context);
    }

    public static int getWatchedMoviesThreshold(Context context) {
        return getWatchedThresholdPercent(context);
    }

    public static int computePercent(long start, long end, long now) {
        // An empty or reversed span gives 0, which avoids a division by zero.
        if (end <= start) return 0;
        // Integer division truncates and the result is clamped. With start 1000 and end 2000: now
        // 1500 gives 50, now 500 gives -50 (clamped to 0) and now 2500 gives 150 (clamped to 100).
        long p = (now - start) * 100 / (end - start);
        return (int) Math.max(0, Math.min(100, p));
    }

    public static boolean isInWindow(long start, long end, long now) {
        // The window is half-open: the start instant is inside it and the end instant is not.
        return start <= now && now < end;
    }

    /** 0 = past, 1 = live, 2 = upcoming. */
    public static int getProgramStatus(long start, long end, long now) {
        // Uses the same bounds as isInWindow: at now == end the programme counts as past, and at
        // now == start as live.
        if (now >= end) return 0;
        if (now >= start) return 1;
        return 2;
    }

    // ---------------------------------------------------------------- dates and times

    public static Long dateToMillis(Date date) {
        // Null in gives null out, in both directions; the alias names below forward to these two
        // methods.
        return date == null ? null : date.getTime();
    }

    public static Long toEpochMillis(Date date) {
        return dateToMillis(date);
    }

    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    public static Date timestampToDate(Long millis) {
        return toDate(millis);
    }

    public static Date fromTimestamp(Long millis) {
        return toDate(millis);
    }

    public static String getTimeFormatPattern(Context context) {
        // The pattern string comes from TimeFormatHelper, and the two wrappers below return it
        // unchanged.
        return TimeFormatHelper.getTimeFormat(context);
    }

    public static String getTimeFormat(Context context) {
        return getTimeFormatPattern(context);
    }

    public static String getTimeFormatSetting(Context context) {
        return getTimeFormatPattern(context);
    }

    public static boolean usesTwentyFourHourTime(Context context) {
        // Checks only whether the pattern begins with "HH"; any other start counts as 12-hour
        // time.
        return getTimeFormatPattern(context).startsWith("HH");
    }

    public static String getTimeFormatLabel(Context context) {
        // Only "12h" and "24h" have their own labels; "system" and any other stored value show the
        // system label.
        String value = prefs(context).getString("time_format_preference", "system");
        switch (value) {
            case "12h": return context.getString(R.string.app_core_time_format_12h);
            case "24h": return context.getString(R.string.app_core_time_format_24h);
            default: return context.getString(R.string.app_core_time_format_system);
        }
    }

    public static SimpleDateFormat createTimeFormat(String pattern, Locale locale) {
        // Returns a fresh SimpleDateFormat on each call. Such formats are not synchronized, so one
        // instance must not be shared between threads.
        return new SimpleDateFormat(pattern, locale);
    }

    public static SimpleDateFormat createDateFormat(String pattern, Locale locale) {
        return createTimeFormat(pattern, locale);
    }

    public static String formatTime(Context context, long millis, DateFormat format) {
        // The instant is first shifted by the user's offset from UserTimeZoneManager and then
        // formatted in the format's own time zone.
        return format.format(new Date(com.albevo.wave_iptv.utils.UserTimeZoneManager.adjustWithOffset(millis, context)));
    }

    public static String formatTimeRange(Context context, long start, long end, DateFormat format) {
        // Both ends go through the same offset and format and are joined by " - ".
        return formatTime(context, start, format) + " - " + formatTime(context, end, format);
    }

    public static String formatDate(Context context, long millis) {
        // Formats with the time-of-day pattern and the default locale; unlike formatTime, no user
        // offset is added.
        return createTimeFormat(getTimeFormatPattern(context), Locale.getDefault()).format(new Date(millis));
    }

    /** Whether catch-up times follow the guide's time zone (else a manual offset applies). */
    public static boolean isCatchupTimezoneFollowEpg(Context context) {
        // Defaults to true, so catch-up follows the guide until the user picks a manual offset.
        return prefs(context).getBoolean("catchup_timezone_follow_epg", true);
    }

    public static boolean isCatchupFollowingEpg(Context context) {
        return isCatchupTimezoneFollowEpg(context);
    }

    /** Manual catch-up offset in minutes. */
    public static int getCatchupTimezoneOffset(Context context) {
        // Defaults to 0 minutes when nothing is saved.
        return prefs(context).getInt("catchup_timezone_manual_offset_minutes", 0);
    }

    public static int getCatchupOffset(Context context) {
        return getCatchupTimezoneOffset(context);
    }

    /** The catch-up shift in minutes: none when following the guide, else the manual offset. */
    public static int resolveSpanCount(Context context) {
        return isCatchupTimezoneFollowEpg(context) ? 0 : getCatchupTimezoneOffset(context);
    }

    /** Shifts a guide time by the user's display offset (the Settings time-zone pick). */
    public static long adjustForTimeOffset(Context context, long millis) {
        return com.albevo.wave_iptv.utils.UserTimeZoneManager.adjustWithOffset(millis, context);
    }

    public static long adjustEpgTime(Context context, long millis) {
        return adjustForTimeOffset(context, millis);
    }

    /**
     * Shows a choice of UTC offsets (-12:00 .. +14:00 in 30-minute steps) with a first entry
     * that follows the guide; the callback gets (minutes, followEpg).
     */
    public static void showTimeZoneDialog(Context context, String title, int currentOffset, boolean followEpg,
                                          int systemOffset, String followLabel, Function2<Object, Object, Object> callback) {
        // offsets and labels are parallel lists, so the picked index reads its minutes from
        // offsets. Entry 0 carries systemOffset together with the follow label.
        final List<Integer> offsets = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        labels.add(followLabel);
        offsets.add(systemOffset);
        // When the guide is followed, entry 0 is checked. Otherwise -1 (nothing checked) stays
        // unless the loop finds the current offset.
        int checked = followEpg ? 0 : -1;
        // Steps of 30 minutes from -720 to +840 give 53 entries, 54 with the first entry.
        for (int m = -12 * 60; m <= 14 * 60; m += 30) {
            offsets.add(m);
            // Sign, absolute hours and minutes are printed with Locale.US so the digits stay
            // ASCII: -330 gives "UTC-05:30" and 0 gives "UTC+00:00".
            labels.add(String.format(Locale.US, "UTC%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60));
            // A manual offset that is not a multiple of 30, or lies outside the range, matches no
            // entry, so nothing is checked.
            if (!followEpg && m == currentOffset) checked = offsets.size() - 1;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, (d, which) -> {
                    d.dismiss();
                    // The second argument is true only for entry 0, so the caller can tell "follow
                    // the guide" from a manual pick even when systemOffset equals one of the
                    // listed offsets.
                    callback.invoke(offsets.get(which), which == 0);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Kept so that isDialogShowing and dismissCurrentDialog can see and close this dialog.
        currentDialog = dialog;
        dialog.show();
    }

    // ---------------------------------------------------------------- text and keys

    public static String firstNonEmpty(String... values) {
        // Values that are null or only spaces are skipped, and the first other value is returned
        // trimmed: (null, "  ", " ab ") gives "ab". No match, or no arguments at all, gives null.
        for (String v : values) {
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    public static boolean isDifferent(String a, String b) {
        // TextUtils.equals treats two nulls as equal, so only a real change counts as different.
        return !TextUtils.equals(a, b);
    }

    /** Trims a value and drops surrounding quotes; null for blanks. */
    public static String cleanValue(String value) {
        if (value == null) return null;
        String v = value.trim();
        // One pair of surrounding double quotes is removed and the inside is trimmed again: a
        // quoted value with spaces inside the quotes becomes the bare text. A pair of empty quotes
        // becomes empty and so returns null.
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1).trim();
        return v.isEmpty() ? null : v;
    }

    /** Lower-case letters and digits only, for loose name matching. */
    public static String normalizeKey(String value) {
        // Null gives an empty string. NFD splits accented letters into a base letter and combining
        // marks, the marks are removed, and after lower-casing everything except a-z and 0-9 is
        // dropped: "Télé 5+ HD" becomes "tele5hd".
        if (value == null) return "";
        return java.text.Normalizer.normalize(value, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public static String normalizeTvgId(String value) {
        // Trimmed and lower-cased with the root locale, so ids compare the same whatever the
        // device language; a blank value gives null.
        if (value == null) return null;
        String v = value.trim().toLowerCase(Locale.ROOT);
        return v.isEmpty() ? null : v;
    }

    public static String sanitizeName(String name) {
        if (name == null) return "";
        // Control characters, tabs and line breaks included, are removed rather than turned into
        // spaces, so "A\tB" becomes "AB". Runs of the remaining spaces shrink to one.
        return name.replaceAll("[\\p{Cntrl}]", "").replaceAll("\\s+", " ").trim();
    }

    /** A MAC address as upper-case XX:XX:XX:XX:XX:XX, or null when it is not one. */
    public static String normalizeMac(String mac) {
        if (mac == null) return null;
        // Every non-hex character is dropped first, so "aa-bb-cc-dd-ee-ff", "AABB.CCDD.EEFF" and
        // "aabbccddeeff" all become AA:BB:CC:DD:EE:FF. Input that is not left with exactly 12 hex
        // digits gives null.
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        if (hex.length() != 12) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    public static String normalizeMacAddress(String mac) {
        return normalizeMac(mac);
    }

    /** The MAC of the wired or wireless interface, else a stable id derived from ANDROID_ID. */
    public static String resolveDeviceMac(Context context) {
        try {
            // Only the interfaces named eth0 and wlan0 are examined. The first one with a six-byte
            // address is formatted as hex and normalized.
            for (java.net.NetworkInterface ni : Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (!"eth0".equals(name) && !"wlan0".equals(name)) continue;
                byte[] hw = ni.getHardwareAddress();
                if (hw == null || hw.length != 6) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) sb.append(String.format("%02X", b));
                String mac = normalizeMac(sb.toString());
                // 02:00:00:00:00:00 is the fixed value that newer Android versions report in place
                // of the real hardware address, so it is skipped.
                if (mac != null && !"02:00:00:00:00:00".equals(mac)) return mac;
            }
        } catch (Exception e) {
            Log.w(TAG, "interfaces unavailable", e);
        }
        // Reached when no interface gave a real address, including when listing the interfaces
        // threw.
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String hash = sha1(id != null ? id : "wave");
        // Two fixed hex digits plus the first 10 of the SHA-1 make 12 digits. A first octet of 02
        // marks the address as locally administered, and the same ANDROID_ID always gives the same
        // address.
        return normalizeMac("02" + hash.substring(0, 10));
    }

    private static String sha1(String text) {
        try {
            // Lower-case hex of the SHA-1 digest of the UTF-8 bytes, which is 40 characters long.
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // When the digest cannot be made, the string's hashCode in hex is used instead.
            return Integer.toHexString(text.hashCode());
        }
    }

    /** The TMDB (or IMDB) id of an Xtream item: tmdb, tmdb_id, then imdb/imdb_id fields. */
    public static String resolveTmdbId(JSONObject json) {
        if (json == null) return null;
        for (String key : new String[]{"tmdb", "tmdb_id", "imdb", "imdb_id"}) {
            // optString turns numbers into text and a JSON null into "null". "null", "0" and empty
            // values are skipped, so the first real value in key order wins.
            String v = json.optString(key, "");
            if (!v.isEmpty() && !"null".equals(v) && !"0".equals(v)) return v;
        }
        return null;
    }

    private static String hashOf(JSONObject json, String... keys) {
        StringBuilder sb = new StringBuilder();
        // Each value, or an empty string when the key is missing or json is null, is followed by
        // "|", and the joined text is hashed with SHA-1. Example: keys a and b holding 1 and x
        // hash "1|x|". A change in any listed field changes the key.
        for (String k : keys) sb.append(json != null ? json.optString(k, "") : "").append('|');
        return sha1(sb.toString());
    }

    /** A content hash of the fields that make a live channel change. */
    public static String buildChannelKey(JSONObject json) {
        // Only the listed fields feed the key, so a change to any other field of the channel
        // leaves the key as it was.
        return hashOf(json, "stream_id", "name", "stream_icon", "epg_channel_id", "category_id", "tv_archive", "tv_archive_duration");
    }

    public static String buildSeriesInfoKey(String tmdbId, JSONObject json) {
        // The id is joined to the field hash and hashed again, so the same fields under another id
        // give another key.
        return sha1(tmdbId + "|" + hashOf(json, "series_id", "name", "cover", "plot", "genre", "releaseDate", "rating", "category_id", "last_modified"));
    }

    public static String buildVodInfoKey(String tmdbId, JSONObject json) {
        return sha1(tmdbId + "|" + hashOf(json, "stream_id", "name", "stream_icon", "rating", "category_id", "container_extension", "added"));
    }

    public static String buildFilmInfoKey(String tmdbId, JSONObject json) {
        return buildVodInfoKey(tmdbId, json);
    }

    /** The "info" object of a details response as JSON text, or "" when it is absent or empty. */
    public static String extractInfoString(JSONObject response) {
        // A null response, a missing or non-object "info" and an empty object all give "".
        JSONObject info = response == null ? null : response.optJSONObject("info");
        return info == null || info.length() == 0 ? "" : info.toString();
    }

    /** A channel can be played when it has a stream URL. */
    public static boolean isChannelPlayable(ChaineTVEntity channel) {
        return channel != null && !TextUtils.isEmpty(channel.getStreamUrl());
    }

    // ---------------------------------------------------------------- buffers and formats

    /** The buffer preset ("auto", "low", "medium", "high") of "vod" or "tv". */
    public static String getBufferPreset(SharedPreferences prefs, String kind) {
        // Looks up the per-kind key first (for example "buffer_preset_vod"), then the shared
        // "buffer_preset", then "auto". The value is returned as stored; loadBufferConfig
        // normalizes it.
        return prefs.getString("buffer_preset_" + kind, prefs.getString("buffer_preset", "auto"));
    }

    public static String getSecurePreference(SharedPreferences prefs, String kind) {
        return getBufferPreset(prefs, kind);
    }

    public static String getBufferProfile(SharedPreferences prefs, String kind) {
        return getBufferPreset(prefs, kind);
    }

    public static void saveBufferPreset(SharedPreferences prefs, String kind, String value) {
        // The value is normalized before saving, so an unknown preset is stored as "auto".
        prefs.edit().putString("buffer_preset_" + kind, normalizeCacheMode(value)).apply();
    }

    public static String normalizeCacheMode(String value) {
        if (value == null) return "auto";
        // Trimmed and lower-cased first, so " High " is kept as "high". Null, blank and unknown
        // names give "auto".
        String v = value.trim().toLowerCase(Locale.ROOT);
        switch (v) {
            case "low":
            case "medium":
            case "high":
            case "large":
            case "very_large":
                return v;
            default:
                return "auto";
        }
    }

    public static String normalizeVodBufferPreset(String value) {
        return normalizeCacheMode(value);
    }

    /** Buffer durations of the preset of kind ("vod" or "tv"). */
    public static app.epg.NetworkTimeouts loadBufferConfig(SharedPreferences prefs, String kind) {
        app.epg.NetworkTimeouts c = new app.epg.NetworkTimeouts();
        // The presets are fixed values: "large" shares medium's numbers and "very_large" shares
        // high's. Only "auto" reads the four buffer_*_ms settings, which default to 15500, 50000,
        // 2500 and 5000 ms when unset.
        switch (normalizeCacheMode(getBufferPreset(prefs, kind))) {
            case "low":
                c.minBufferMs = 10000; c.maxBufferMs = 30000; c.playbackBufferMs = 1500; c.rebufferMs = 3000;
                break;
            case "medium":
            case "large":
                c.minBufferMs = 20000; c.maxBufferMs = 60000; c.playbackBufferMs = 2500; c.rebufferMs = 5000;
                break;
            case "high":
            case "very_large":
                c.minBufferMs = 40000; c.maxBufferMs = 120000; c.playbackBufferMs = 5000; c.rebufferMs = 8000;
                break;
            default:
                c.minBufferMs = prefs.getInt("buffer_min_ms", 15500);
                c.maxBufferMs = prefs.getInt("buffer_max_ms", 50000);
                c.playbackBufferMs = prefs.getInt("buffer_playback_ms", 2500);
                c.rebufferMs = prefs.getInt("buffer_rebuffer_ms", 5000);
        }
        return c;
    }

    /** "hls" or "ts": the stream format asked of Xtream servers. */
    public static String getStreamDeliveryFormat(Context context) {
        // Any stored value other than "hls", in any letter case, gives "ts".
        return "hls".equalsIgnoreCase(prefs(context).getString("stream_delivery_format", "ts")) ? "hls" : "ts";
    }

    /** Rewrites an Xtream live URL to the preferred delivery format (.ts <-> .m3u8). */
    public static String adjustStreamUrl(Context context, String url) {
        if (url == null) return null;
        boolean hls = "hls".equals(getStreamDeliveryFormat(context));
        // For HLS, any URL ending in .ts is changed: ".../live/u/p/42.ts" becomes
        // ".../live/u/p/42.m3u8".
        if (hls && url.endsWith(".ts")) return url.substring(0, url.length() - 3) + ".m3u8";
        // Back to TS, only URLs that contain "/live/" are changed, so other .m3u8 playlists keep
        // their extension. A URL with a query string or any other ending is returned unchanged.
        if (!hls && url.endsWith(".m3u8") && url.contains("/live/")) return url.substring(0, url.length() - 5) + ".ts";
        return url;
    }

    // ---------------------------------------------------------------- external players

    public static ComponentName loadComponentName(Context context, String packageKey, String activityKey) {
        SharedPreferences p = prefs(context);
        String pkg = p.getString(packageKey, null);
        String cls = p.getString(activityKey, null);
        // Both the package and the class must be saved; if either is missing or empty, no
        // component is returned.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls)) return null;
        return new ComponentName(pkg, cls);
    }

    public static ComponentName getSavedComponent(Context context, String packageKey, String activityKey) {
        return loadComponentName(context, packageKey, activityKey);
    }

    public static ComponentName getPreferredComponent(Context context, String packageKey, String activityKey) {
        return loadComponentName(context, packageKey, activityKey);
    }

    public static void saveComponent(Context context, String packageKey, String activityKey, ComponentName component) {
        // Package and class go under the two keys the caller gives, the same pair that
        // loadComponentName reads and removePrefs clears. component must not be null.
        prefs(context).edit().putString(packageKey, component.getPackageName())
                .putString(activityKey, component.getClassName()).apply();
    }

    public static void removePrefs(Context context, String packageKey, String activityKey) {
        prefs(context).edit().remove(packageKey).remove(activityKey).apply();
    }

    public static void clearSavedComponent(Context context, String packageKey, String activityKey) {
        removePrefs(context, packageKey, activityKey);
    }

    public static void clearPreferredComponent(Context context, String packageKey, String activityKey) {
        removePrefs(context, packageKey, activityKey);
    }

    /** Starts the given component on the URI; false when it cannot be started. */
    public static boolean launchVideo(Context context, ComponentName component, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null MIME type sets only the data URI.
        if (mimeType != null) intent.setDataAndType(uri, mimeType);
        else intent.setData(uri);
        intent.setComponent(component);
        // Starting an activity from a context that is not an Activity needs a new task, so the
        // flag is added in that case.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + component, e);
            return false;
        }
    }

    public static boolean launchComponent(Context context, ComponentName component, Uri uri, String mimeType) {
        return launchVideo(context, component, uri, mimeType);
    }

    public static boolean launchWithResolveInfo(Context context, ResolveInfo info, Uri uri) {
        // Needs the ResolveInfo's activity and a URI. The component is built from its package and
        // activity name, and no MIME type is set.
        if (info == null || info.activityInfo == null || uri == null) return false;
        return launchVideo(context, new ComponentName(info.activityInfo.packageName, info.activityInfo.name), uri, null);
    }

    public static Intent createVideoIntent(Context context, Uri uri, ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri != null) intent.setDataAndType(uri, "video/*");
        if (info != null && info.activityInfo != null) {
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens the stream in an external player through the system chooser. */
    public static void openExternalPlayer(Context context, Intent intent, String url) {
        Intent view = intent != null ? intent : new Intent(Intent.ACTION_VIEW);
        if (view.getData() == null && url != null) view.setDataAndType(Uri.parse(url), "video/*");
        try {
            // Goes through the system chooser, so the user picks the app each time. If no app
            // matches, a short toast is shown instead.
            context.startActivity(Intent.createChooser(view, context.getString(R.string.app_core_open_with)));
        } catch (ActivityNotFoundException e) {
            makeToast(context, R.string.app_core_no_player, Toast.LENGTH_SHORT).show();
        }
    }

    public static ArrayList<ResolveInfo> queryPlayerActivities(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY matches only activities that declare the default category.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo ri : list) {
            // This app's own activities are left out, and each package/activity pair is kept once,
            // in the order the package manager returned them.
            if (ri.activityInfo == null || context.getPackageName().equals(ri.activityInfo.packageName)) continue;
            if (seen.add(ri.activityInfo.packageName + "/" + ri.activityInfo.name)) out.add(ri);
        }
        return out;
    }

    public static ArrayList<ResolveInfo> queryVideoApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("https://example.invalid/video.mp4"), "video/*");
        return queryPlayerActivities(context, intent);
    }

    /** Apps that open YouTube links (YouTube itself and browsers). */
    public static ArrayList<ResolveInfo> findYoutubeApps(Context context) {
        // The query uses a watch link with no MIME type, so apps are matched by scheme and host.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=x"));
        return queryPlayerActivities(context, intent);
    }

    public static ArrayList<ResolveInfo> getTrailerPlayerCandidates(Context context) {
        return findYoutubeApps(context);
    }

    /**
     * A list dialog of apps; on a pick the callback gets (ResolveInfo, remember) and the choice
     * is not stored here.
     */
    public static void showAppChooser(Activity activity, List<ResolveInfo> apps, String selectedPackage,
                                      boolean showNone, Function2<Object, Object, Object> callback, int titleRes) {
        PackageManager pm = activity.getPackageManager();
        // items is a copy of apps that stays index-aligned with labels. With showNone, a null goes
        // first for the internal player, and that null is what the callback receives when it is
        // picked.
        final List<ResolveInfo> items = new ArrayList<>(apps);
        List<String> labels = new ArrayList<>();
        int checked = -1;
        if (showNone) {
            labels.add(activity.getString(R.string.app_core_internal_player));
            items.add(0, null);
            // The internal player entry is checked when no package is selected.
            if (selectedPackage == null) checked = 0;
        }
        for (ResolveInfo ri : apps) {
            labels.add(String.valueOf(ri.loadLabel(pm)));
            // An app is checked by package name alone, so when one package has several activities
            // the last of them is checked.
            if (ri.activityInfo != null && ri.activityInfo.packageName.equals(selectedPackage)) checked = labels.size() - 1;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, (d, which) -> {
                    d.dismiss();
                    // The remember flag is always FALSE here, so saving the choice is left to the
                    // callback.
                    callback.invoke(items.get(which), Boolean.FALSE);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        currentDialog = dialog;
        dialog.show();
    }

    public static void showChooserDialog(Activity activity, List<ResolveInfo> apps, String selectedPackage,
                                         boolean showNone, Function2<Object, Object, Object> callback, int titleRes) {
        showAppChooser(activity, apps, selectedPackage, showNone, callback, titleRes);
    }

    public static void showPlayerChooser(Activity activity, List<ResolveInfo> apps, ComponentName selected,
                                         boolean showNone, Function2<Object, Object, Object> callback, int titleRes) {
        showAppChooser(activity, apps, selected != null ? selected.getPackageName() : null, showNone, callback, titleRes);
    }

    /** Asks whether to stop the running stream and open an external player. */
    public static void showExternalPlayerChooser(Activity activity, Runnable onConfirm, String url) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_core_open_with)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, (d, w) -> onConfirm.run())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        currentDialog = dialog;
        // This dialog is also kept in currentDialog; onConfirm runs only on the positive button.
        dialog.show();
    }

    // ---------------------------------------------------------------- dialogs and premium

    public static boolean isDialogShowing() {
        // Counts both the dialog tracked here and PremiumManager's own premium dialog.
        return (currentDialog != null && currentDialog.isShowing()) || PremiumManager.isPremiumDialogShowing();
    }

    /** True while a premium overlay is up (key events then go to it). */
    public static boolean isViewReady() {
        // Either flag is enough: the one that showPremiumOverlay sets here, or PremiumManager's
        // own overlay state.
        return premiumOverlayActive || PremiumManager.isPremiumOverlayShowing();
    }

    public static boolean isDialogSuppressed() {
        // True when any tracked dialog or premium overlay is up.
        return isDialogShowing() || isViewReady();
    }

    /**
     * Closes the dialog tracked here and asks PremiumManager to close its own; returns true when
     * either one reports a close.
     */
    public static boolean dismissCurrentDialog() {
        boolean dismissed = false;
        // The reference is cleared even when dismiss fails or the dialog is already hidden, so a
        // stale dialog is not reported later.
        if (currentDialog != null) {
            try {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                    dismissed = true;
                }
            } catch (Exception e) {
                Log.w(TAG, "dismiss failed", e);
            }
            currentDialog = null;
        }
        // PremiumManager's dialog is always asked to close, and first, because it is the left side
        // of the ||.
        return PremiumManager.dismissCurrentDialog() || dismissed;
    }

    public static boolean closePremiumOverlay() {
        // The local flag is cleared before the overlay is asked to close, so it ends false even
        // when nothing was open.
        premiumOverlayActive = false;
        return PremiumManager.dismissCurrentOverlay();
    }

    public static void showMessageDialog(Activity activity, String message, StateListener onClose) {
        // A premium setting touched without premium: the paywall for it, whose answer goes to onClose.
        checkPremiumAccess(activity, message, onClose);
    }

    /** Premium state as the subscription holds it; faults count as not premium. */
    public static boolean isFeatureEnabled(Context context) {
        try {
            // Read through the application context; any exception is logged and counted as not
            // premium.
            return SubscriptionManager.getInstance(context.getApplicationContext()).isUserPremium();
        } catch (Exception e) {
            Log.e(TAG, "premium state unavailable", e);
            return false;
        }
    }

    /**
     * Maps granted to resume() and denied to pause(); with a null listener both do nothing.
     */
    private static PremiumManager.PremiumAccessCallback adapt(final StateListener listener) {
        return new PremiumManager.PremiumAccessCallback() {
            @Override
            public void onPremiumAccessGranted() {
                if (listener != null) listener.resume();
            }

            @Override
            public void onPremiumAccessDenied() {
                if (listener != null) listener.pause();
            }
        };
    }

    /** Runs resume() for premium users; else shows the paywall and runs pause(). */
    public static void checkPremiumAccess(Activity activity, String feature, StateListener listener) {
        // PremiumManager makes the decision and shows the paywall; the three methods that follow
        // are aliases of this one.
        PremiumManager.checkPremiumAccess(activity, feature, adapt(listener));
    }

    public static void showPaywallDialog(Activity activity, String feature, StateListener listener) {
        checkPremiumAccess(activity, feature, listener);
    }

    public static void showPremiumDialog(Activity activity, String feature, StateListener listener) {
        checkPremiumAccess(activity, feature, listener);
    }

    public static void showFeatureDialog(Activity activity, String feature, StateListener listener) {
        checkPremiumAccess(activity, feature, listener);
    }

    /** Like checkPremiumAccess, with the in-screen overlay where the activity supports it. */
    public static void showPremiumOverlay(Activity activity, String feature, StateListener listener) {
        // Premium users get resume() at once, and no overlay is shown or flagged.
        if (isFeatureEnabled(activity)) {
            if (listener != null) listener.resume();
            return;
        }
        // Set before the overlay opens, so key handling sees it at once; both callbacks clear it
        // before calling the listener.
        premiumOverlayActive = true;
        PremiumManager.checkPremiumAccessWithOverlay(activity, feature, new PremiumManager.PremiumAccessCallback() {
            @Override
            public void onPremiumAccessGranted() {
                premiumOverlayActive = false;
                if (listener != null) listener.resume();
            }

            @Override
            public void onPremiumAccessDenied() {
                premiumOverlayActive = false;
                if (listener != null) listener.pause();
            }
        });
    }

    public static void showTrialAlreadyUsedDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_core_premium_title)
                .setMessage(R.string.app_core_trial_already_used)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Tracked like the other dialogs so dismissCurrentDialog can close it.
        currentDialog = dialog;
        dialog.show();
    }

    // ---------------------------------------------------------------- device

    public static boolean isTvDevice(Context context) {
        if (context == null) return false;
        // A television UI mode or the leanback feature is enough on its own for true.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return mode == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** Sets isFireTv, autoUpdateFlagC (no D-pad) and the low-RAM flags once at start. */
    public static void detectDeviceType(Context context) {
        // Detected from the device feature flag or from the manufacturer string, compared without
        // regard to case.
        isFireTv = context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")
                || (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Amazon"));
        // True only on devices that are not TVs and whose configuration reports no D-pad
        // navigation.
        autoUpdateFlagC = !isTvDevice(context)
                && context.getResources().getConfiguration().navigation != Configuration.NAVIGATION_DPAD;
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both low-memory flags are recomputed on every call and overwrite earlier values.
        isAutoUpdateEnabledB = am != null && am.isLowRamDevice();
        isAutoUpdateEnabledC = Runtime.getRuntime().maxMemory() < 128L * 1024 * 1024;
    }

    /** A row count for batched work that fits the heap: 1000 rows per 16 MB, 500..20000. */
    public static int computeCacheSizeForMemory(Context context) {
        // The heap limit in whole megabytes is divided by 16 (truncating) and multiplied by 1000,
        // then clamped. 256 MB gives 16000, 100 MB gives 6000, anything under 16 MB gives 500, and
        // 320 MB and up give 20000.
        long mb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        return (int) Math.max(500, Math.min(20000, mb / 16 * 1000));
    }

    // ---------------------------------------------------------------- intents

    /**
     * The live player on the active playlist's last live channel, in the last live group saved
     * for the playlist or else the first group holding it; null when none is saved or found.
     */
    public static Intent buildStartupIntent(Context context) {
        final Context appContext = context.getApplicationContext();
        app.session.SessionManager session = app.session.SessionManager.getInstance(appContext);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        int channelId = session.getLastLiveChannelId(playlistId);
        // -1 marks no active user or playlist, and a channel id of 0 or less means no saved
        // channel, so no intent is built.
        if (userId == -1 || playlistId == -1 || channelId <= 0) return null;
        final AppDatabase db = AppDatabase.getInstance(appContext);
        // The saved channel is looked up by its id within the active user and playlist; a channel
        // that no longer exists ends here with null.
        final ChaineTVEntity channel = db.chaineTVDao().findByNumberAndIds(channelId, userId, playlistId);
        if (channel == null) return null;
        final ArrayList<GroupEntity> groups = getLiveGroups(userId, playlistId, appContext, db);
        // The first choice is the group saved as last for this playlist, used only while it still
        // holds the channel.
        GroupEntity group = findGroupForChannel(db, userId, playlistId, groups, channel,
                session.getLastLiveGroupId(playlistId));
        // Otherwise the live groups are scanned in order, loading each group's channels, and the
        // first group that holds the channel is used; the outer loop stops once a group is set.
        for (int i = 0; group == null && i < groups.size(); i++) {
            for (ChaineTVEntity saved : getGroupChannels(db, userId, playlistId, groups.get(i))) {
                if (saved != null && saved.channelId == channel.channelId) group = groups.get(i);
            }
        }
        if (group == null) return null;
        // Built as a launch outside favourites, with the group's custom flag and the programme on
        // air, if one is found.
        return buildPlayerIntent(appContext, new PlayerRequest(userId, playlistId, group.getId(),
                getGroupDisplayName(appContext, group), false, group.isCustom(), channel, findCurrentEpg(db, channel)));
    }

    /** The guide intent with the extras of the launching intent carried over. */
    public static Intent buildEpgIntent(Context context, Intent base) {
        Intent intent = new Intent(context, com.albevo.wave_iptv.EPGGuideActivity.class);
        // All extras of base are copied, so the guide receives what the launching intent carried.
        if (base != null && base.getExtras() != null) intent.putExtras(base.getExtras());
        return intent;
    }

    public static Intent buildPlayerIntent(Context context, PlayerRequest request) {
        Intent intent = new Intent(context, com.albevo.wave_iptv.VideoPlayerActivity_TV.class);
        // request.channel must not be null. The channel's display name goes into both filmName and
        // channelName, and its id into both id extras.
        ChaineTVEntity channel = request.channel;
        // The extras the live player reads, as the guide's channel launcher puts them; a channel
        // row of chaines_tv carries its stream in streamUrl and its id in channelId.
        intent.putExtra("videoUrl", channel.getStreamUrl());
        intent.putExtra("filmName", channel.getDisplayName());
        intent.putExtra("channelName", channel.getDisplayName());
        intent.putExtra("channelId", channel.channelId);
        intent.putExtra("actualChannelId", channel.channelId);
        intent.putExtra("channelLogo", channel.logoUrl);
        intent.putExtra("userId", request.userId);
        intent.putExtra("playlistId", request.playlistId);
        intent.putExtra("actualGroupId", request.groupId);
        intent.putExtra("requestedGroupId", request.groupId);
        intent.putExtra("currentGroup", request.groupName);
        intent.putExtra("isFavorites", request.favorites);
        intent.putExtra("isCustomGroupContext", request.custom);
        // The title of the programme on air is sent only when one was found.
        if (request.currentEpg != null) intent.putExtra("currentProgramTitle", request.currentEpg.title);
        // Always a new task, because the startup path builds this intent from the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // ---------------------------------------------------------------- database helpers

    public static void executeSafely(SupportSQLiteDatabase db, String sql) {
        try {
            Cursor c = db.query(sql);
            c.close();
        } catch (Exception e) {
            Log.w(TAG, "pragma failed: " + sql, e);
        }
    }

    public static int queryInt(SupportSQLiteDatabase db, String sql, int fallback) {
        try (Cursor c = db.query(sql)) {
            // Returns the first column of the first row; no rows or any error gives fallback.
            return c.moveToFirst() ? c.getInt(0) : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static SupportSQLiteDatabase writable(AppDatabase db) {
        return db.getOpenHelper().getWritableDatabase();
    }

    public static boolean hasLiveEpgRows(AppDatabase db, long playlistId) {
        // Uses the writable connection but only reads: true as soon as one guide row of the
        // playlist exists. Errors propagate to the caller.
        try (Cursor c = writable(db).query("SELECT 1 FROM epg WHERE playlistId = ? LIMIT 1", new Object[]{playlistId})) {
            return c.moveToFirst();
        }
    }

    /** Creates (empty) the staging table that a guide import fills before it replaces epg. */
    public static void resetEpgStagingTable(AppDatabase db) {
        SupportSQLiteDatabase w = writable(db);
        // Any earlier staging table is dropped first, so old staged rows never mix with a new
        // import.
        w.execSQL("DROP TABLE IF EXISTS epg_staging");
        // WHERE 0 copies no rows, only the columns of epg. SQLite does not carry keys, unique
        // constraints or indexes into a table made with CREATE TABLE AS.
        w.execSQL("CREATE TABLE epg_staging AS SELECT * FROM epg WHERE 0");
    }

    public static void importEpgEntries(AppDatabase db, List<EPGEntity> entries, boolean staging, boolean replace) {
        SupportSQLiteDatabase w = writable(db);
        // On a clash with a unique key, REPLACE overwrites the old row and IGNORE keeps it. `desc`
        // is quoted because DESC is an SQL keyword.
        String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT OR IGNORE INTO ") + (staging ? "epg_staging" : "epg")
                + " (playlistId, channel, title, `desc`, icon, start, stop, isEmpty, durationMinutes, startPosition) VALUES (?,?,?,?,?,?,?,?,?,?)";
        // All entries go in one transaction. If any insert throws, setTransactionSuccessful is
        // never reached and none of the entries are kept.
        w.beginTransaction();
        try {
            for (EPGEntity e : entries) {
                // The entity's fields map to columns: channelKey to channel, description to desc,
                // imageUrl to icon, startTime and stopTime to start and stop, and the isEmpty
                // boolean to 1 or 0.
                w.execSQL(sql, new Object[]{e.playlistId, e.channelKey, e.title, e.description, e.imageUrl, e.startTime, e.stopTime,
                        e.isEmpty ? 1 : 0, e.durationMinutes, e.startPosition});
            }
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
    }

    /** Replaces the playlist's guide with the staged rows (of that playlist, or all when null). */
    public static void swapEpgStaging(AppDatabase db, long playlistId, Runnable after) {
        SupportSQLiteDatabase w = writable(db);
        // Delete, copy and drop run in one transaction, so the playlist's guide is never committed
        // half-replaced. On any failure the old rows stay and the staging table is kept.
        w.beginTransaction();
        try {
            w.execSQL("DELETE FROM epg WHERE playlistId = ?", new Object[]{playlistId});
            w.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, icon, start, stop, isEmpty, durationMinutes, startPosition) "
                    + "SELECT playlistId, channel, title, `desc`, icon, start, stop, isEmpty, durationMinutes, startPosition FROM epg_staging WHERE playlistId = ?",
                    new Object[]{playlistId});
            // Staged rows of other playlists are dropped along with the table.
            w.execSQL("DROP TABLE IF EXISTS epg_staging");
            w.setTransactionSuccessful();
        } finally {
            w.endTransaction();
        }
        // Runs only after a successful commit; an exception from the transaction skips it.
        if (after != null) after.run();
    }

    /** Drops placeholder (isEmpty) programmes that overlap a real one of the same channel. */
    public static void removeOverlappingDummyEpg(AppDatabase db, long playlistId) {
        // A placeholder goes only when a real programme of the same playlist and channel overlaps
        // it. The bounds are strict, so a real show that ends exactly where a placeholder starts
        // does not remove it.
        writable(db).execSQL("DELETE FROM epg WHERE playlistId = ? AND isEmpty = 1 AND EXISTS (SELECT 1 FROM epg r "
                + "WHERE r.playlistId = epg.playlistId AND r.channel = epg.channel AND r.isEmpty = 0 "
                + "AND r.start < epg.stop AND r.stop > epg.start)", new Object[]{playlistId});
    }

    public static ArrayList<GroupEntity> getLiveGroups(long userId, long playlistId, Context context, AppDatabase db) {
        // Never null: a null from the DAO becomes an empty list.
        ArrayList<GroupEntity> groups = db.groupDao().listByType(playlistId, "LIVE");
        return groups != null ? groups : new ArrayList<>();
    }

    public static List<ChaineTVEntity> getGroupChannels(AppDatabase db, long userId, long playlistId, GroupEntity group) {
        List<ChaineTVEntity> list = db.chaineTVDao().getChannelsByGroupId(userId, playlistId, group.getId());
        // Never null, so callers can loop over the result directly.
        return list != null ? list : new ArrayList<>();
    }

    /** The group among groups with id groupId when it holds the channel, else null. */
    public static GroupEntity findGroupForChannel(AppDatabase db, long userId, long playlistId, List<GroupEntity> groups,
                                                  ChaineTVEntity channel, long groupId) {
        // A group id of 0 or less means none was saved, so no lookup is made.
        if (groupId <= 0) return null;
        for (GroupEntity g : groups) {
            // Null entries and other ids are skipped, and the matching group must still list the
            // channel by channelId.
            if (g == null || g.getId() != groupId) continue;
            for (ChaineTVEntity c : getGroupChannels(db, userId, playlistId, g)) {
                if (c != null && c.channelId == channel.channelId) return g;
            }
        }
        return null;
    }

    public static String getGroupDisplayName(Context context, GroupEntity group) {
        String name = group.getCustomName();
        // The user's custom name wins when it is non-empty; otherwise the group's original name is
        // used.
        return TextUtils.isEmpty(name) ? group.getOriginalName() : name;
    }

    public static EPGEntity findCurrentEpg(AppDatabase db, ChaineTVEntity channel) {
        try {
            // The current instant is formatted as yyyyMMddHHmmss in UTC with Locale.US and passed
            // to the DAO with the channel's playlist and tvgId; any exception gives null.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return db.epgDao().findCurrentProgram(channel.playlistId, channel.tvgId, f.format(new Date()));
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- auto update

    /**
     * Turns the daily auto update on (03:00) for a playlist that has no setting yet; true when it
     * changed something so the caller reschedules.
     */
    public static boolean ensureAutoUpdateDefaults(long playlistId, Context context, boolean firstPlaylist) {
        SharedPreferences p = prefs(context);
        String key = "auto_update_multi_enabled_" + playlistId;
        // Any saved value, false included, counts as a choice and is left alone, and nothing is
        // written.
        if (p.contains(key)) return false;
        // Enables this playlist at 03:00 and also turns on the shared "auto_update_multi" switch;
        // apply() saves in the background.
        p.edit().putBoolean(key, true)
                .putInt("auto_update_multi_hour_" + playlistId, 3)
                .putInt("auto_update_multi_minute_" + playlistId, 0)
                .putBoolean("auto_update_multi", true)
                .apply();
        return true;
    }

    public static void migrateAutoUpdateDefaults(Context context, List<?> playlists) {
        // Entries that are not a PlaylistEntity are skipped, and each playlist gets defaults only
        // if it has no setting yet.
        for (Object o : playlists) {
            if (o instanceof com.albevo.wave_iptv.entity.PlaylistEntity) {
                ensureAutoUpdateDefaults(((com.albevo.wave_iptv.entity.PlaylistEntity) o).getPlaylistId(), context, false);
            }
        }
    }

    // ---------------------------------------------------------------- backups

    public static File backupDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        // App-specific external storage is preferred; when it is unavailable (null), the internal
        // files directory is used.
        File dir = new File(base != null ? base : context.getFilesDir(), "backups");
        // Creates the folder on first use; if it already exists, nothing changes.
        dir.mkdirs();
        return dir;
    }

    public static List<File> listManagedBackupDirectories(Context context) {
        List<File> dirs = new ArrayList<>();
        // Holds a single entry: the folder that backupDirectory returns, created if needed.
        dirs.add(backupDirectory(context));
        return dirs;
    }

    /**
     * What a backup holds: b maps each data set to the ids of the users whose rows it takes
     * (saved as "backup_selection" JSON), a tells whether the settings go with it.
     */
    public static androidx.leanback.app.l_2 loadBackupSelection(Context context) {
        SharedPreferences p = prefs(context);
        HashMap<String, Set<String>> selection = new HashMap<>();
        try {
            // A missing setting parses as an empty object, which gives an empty map. A key whose
            // value is not an array gets an empty set.
            JSONObject json = new JSONObject(p.getString("backup_selection", "{}"));
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Set<String> ids = new HashSet<>();
                org.json.JSONArray arr = json.optJSONArray(key);
                for (int i = 0; arr != null && i < arr.length(); i++) ids.add(arr.optString(i));
                selection.put(key, ids);
            }
        } catch (Exception e) {
            // After a parse error the map holds the keys read so far, possibly none, and the
            // settings flag is still read.
            Log.w(TAG, "bad backup selection", e);
        }
        // backup_include_settings defaults to true.
        return new androidx.leanback.app.l_2(selection, p.getBoolean("backup_include_settings", true));
    }

    /** Backup files, newest first. */
    public static ArrayList<BackupEntry> listBackupFiles(Context context) {
        ArrayList<BackupEntry> out = new ArrayList<>();
        // Only .json files in the folder are listed; a null listing (the folder cannot be read)
        // gives an empty list.
        File[] files = backupDirectory(context).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return out;
        // Sorted by modification time, larger values first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Each entry carries the file name, the file, a file URI and the modification time.
        for (File f : files) out.add(new BackupEntry(f.getName(), f, Uri.fromFile(f), f.lastModified()));
        return out;
    }

    /**
     * Writes the IPTVPrefs settings and the active user and playlist to a new JSON backup file.
     */
    public static app.backup.BackupResult createBackup(Context context) throws Exception {
        JSONObject root = new JSONObject();
        JSONObject settings = new JSONObject();
        // JSON numbers read back as Integer, Long or Double by their size, so each setting's type goes alongside.
        JSONObject types = new JSONObject();
        // Every entry of the preferences file is included, and string sets are turned into JSON
        // arrays.
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            Object v = e.getValue();
            settings.put(e.getKey(), v instanceof Set ? new org.json.JSONArray((Set<?>) v) : v);
            // Stores the simple class name, such as "Long", "Float", "Integer", "String" or
            // "Boolean"; restoreBackup uses the "Long" and "Float" entries.
            types.put(e.getKey(), v.getClass().getSimpleName());
        }
        // Format version 1 and the creation time in epoch milliseconds.
        root.put("version", 1);
        root.put("createdAt", System.currentTimeMillis());
        root.put("settings", settings);
        root.put("types", types);
        // The active user and playlist come from the separate session file through
        // SessionManager.readLongPref, with -1 when unset.
        SharedPreferences sessionPrefs = context.getApplicationContext().getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        JSONObject session = new JSONObject();
        session.put("activeUserId", app.session.SessionManager.readLongPref(sessionPrefs, "activeUserId", -1L));
        session.put("activePlaylistId", app.session.SessionManager.readLongPref(sessionPrefs, "activePlaylistId", -1L));
        root.put("session", session);
        // The file name carries the local date and time to the second, formatted with Locale.US
        // digits.
        String name = "wave_backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".json";
        File file = new File(backupDirectory(context), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8 JSON indented by 2 spaces; try-with-resources closes the stream
            // even when the write fails.
            out.write(root.toString(2).getBytes("UTF-8"));
        }
        return new app.backup.BackupResult(file);
    }

    /**
     * Name of the session preferences file, from which createBackup reads the active user and
     * playlist.
     */
    private static final String SESSION_PREFS = "UserSessionPrefs";

    /**
     * Restores the settings of a backup. The result holds the user and playlist that were active
     * in the backup (the caller decides whether to apply them) and the sections restored.
     */
    public static common.RestoreResult restoreBackup(Context context, Uri uri) throws Exception {
        java.io.ByteArrayOutputStream sb = new java.io.ByteArrayOutputStream();
        // The whole stream is read into memory in 8 KB chunks and closed before parsing.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) sb.write(buf, 0, n);
        }
        // Decoded as UTF-8. "settings" is required and throws if missing, while "session" and
        // "types" may be absent.
        JSONObject root = new JSONObject(sb.toString("UTF-8"));
        JSONObject settings = root.getJSONObject("settings");
        JSONObject session = root.optJSONObject("session");
        JSONObject types = root.optJSONObject("types");
        // Values are added to the current preferences without clearing them, so settings missing
        // from the backup keep their present values. All changes are applied together at the end.
        SharedPreferences.Editor ed = prefs(context).edit();
        int count = 0;
        for (java.util.Iterator<String> it = settings.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = settings.get(key);
            String type = types == null ? "" : types.optString(key);
            // The order of checks matters. Booleans come first, then the saved type decides Long
            // and Float, so a Long of 5 that JSON reads back as Integer is restored as a Long.
            // Arrays become string sets. Without a saved type, Integer, Long and Double (stored as
            // float) follow the parsed value, and anything else is stored as text.
            if (v instanceof Boolean) ed.putBoolean(key, (Boolean) v);
            else if ("Long".equals(type)) ed.putLong(key, settings.getLong(key));
            else if ("Float".equals(type)) ed.putFloat(key, (float) settings.getDouble(key));
            else if (v instanceof org.json.JSONArray) {
                Set<String> set = new HashSet<>();
                // Each array element is read as a string, and the set drops order and duplicates.
                for (int i = 0; i < ((org.json.JSONArray) v).length(); i++) set.add(((org.json.JSONArray) v).getString(i));
                ed.putStringSet(key, set);
            } else if (v instanceof Integer) ed.putInt(key, (Integer) v);
            else if (v instanceof Long) ed.putLong(key, (Long) v);
            else if (v instanceof Double) ed.putFloat(key, ((Double) v).floatValue());
            else ed.putString(key, String.valueOf(v));
            count++;
        }
        ed.apply();
        // A missing session section or missing fields give -1 for both ids.
        long userId = session == null ? -1L : session.optLong("activeUserId", -1L);
        long playlistId = session == null ? -1L : session.optLong("activePlaylistId", -1L);
        // The last value is 2 when the backup has a session section and 1 otherwise.
        return new common.RestoreResult(userId, playlistId, session == null ? 1 : 2);
    }

    /** The time of day of millis in the user's time format (12 or 24 h). */
    public static String formatTime(Context context, long millis) {
        // Builds a new format from the user's pattern and the default locale on each call, then
        // shifts millis by the user offset through the three-argument formatTime.
        return formatTime(context, millis, createDateFormat(getTimeFormatPattern(context), Locale.getDefault()));
    }
}
