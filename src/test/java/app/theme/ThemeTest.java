/*
 * Checks that ThemeSettings.fromJson clamps and cleans imported values, and that an export
 * followed by an import gives the same settings. It then applies a mode and swatch through
 * ThemeColors.applyStyles to a themed context. The asserts show that the accent resources follow
 * the swatch while the background comes from the chosen mode.
 */
package app.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import com.albevo.wave_iptv.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.FocusStyle;

/** Theme import (ThemeSettings.fromJson) and theme application (ThemeColors). */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void importedThemeIsNormalised() throws Exception {
        JSONObject json = new JSONObject("{\"theme\":{\"name\":\"  Mine \",\"baseThemeMode\":\"custom\","
                + "\"accentColor\":\"#45A049\",\"themeDepth\":9,\"glowIntensity\":-3,"
                + "\"themeTextOverride\":\"ff336699\",\"themeGlassOverride\":\"nope\"}}");
        // The import reads the object under the "theme" key, using a new ThemeSettings as the base
        // for values it does not set.
        ThemeSettings s = ThemeSettings.fromJson(json, new ThemeSettings());
        assertEquals("Mine", s.name);
        // CUSTOM can never be imported as a base mode.
        assertEquals(BaseThemeMode.DEFAULT_WAVE, s.baseThemeMode);
        // The accent picks the nearest swatch, and the other roles follow it.
        assertEquals(Swatch.EMERALD, s.primarySwatchId);
        assertEquals(Swatch.EMERALD, s.actionButtonSwatchId);
        assertEquals(Swatch.EMERALD.focusStyle, s.focusStyle);
        // themeDepth 9 is clamped to 4 and glowIntensity -3 is raised to 0.
        assertEquals(4, s.themeDepth);
        assertEquals(0, s.glowIntensity);
        // An eight-digit value without a hash loses its first two digits and gains a "#". A value
        // that is not a colour becomes empty.
        assertEquals("#336699", s.themeTextOverride);
        assertEquals("", s.themeGlassOverride);
        // Export then import gives the same settings.
        assertEquals(s.toJson().toString(), ThemeSettings.fromJson(s.toJson(), new ThemeSettings()).toJson().toString());
        // A flat object without the "theme" wrapper is also read, with s as the base, and its
        // focusStyle name sets the enum value.
        assertEquals(FocusStyle.GOLD, ThemeSettings.fromJson(new JSONObject("{\"focusStyle\":\"GOLD\"}"), s).focusStyle);
    }

    @Test
    public void themeColoursFollowTheChosenModeAndSwatch() {
        Context app = RuntimeEnvironment.getApplication();
        // Wrapping the application in AppTheme gives a theme that the colour lookups resolve
        // against, and that applyStyles can later change.
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        int defaultAccent = ThemeColors.resolveColor(R.color.colorAccent, ctx);
        // These are the values before any styles are applied, as the base the later asserts
        // compare against.
        assertEquals(0xFF26C6DA, defaultAccent);
        assertEquals(0xFFFFFFFF, ThemeColors.resolveColor(R.color.text_primary, ctx));

        ThemeSettings settings = new ThemeSettings();
        settings.setBaseThemeMode(BaseThemeMode.CLASSIC);
        // applyStyles changes ctx's own theme in place, so later lookups through ctx see the new
        // colours.
        ThemeColors.applyStyles(ctx.getTheme(), ModeSelection.ofCustom(BaseThemeMode.CLASSIC),
                SwatchSelection.ofFollow(Swatch.CRIMSON), settings);
        // Accent resources now come from the swatch, backgrounds from the classic mode.
        assertEquals(0xFFE53935, ThemeColors.resolveColor(R.color.colorAccent, ctx));
        assertEquals(0xFFE53935, ThemeColors.resolveColorStateList(R.color.accent_color, ctx).getDefaultColor());
        assertEquals(0xFF303134, ThemeColors.resolveColor(R.color.card_background, ctx));
    }
}
