/*
 * Pushes a snapshot of preference values, captured at construction, onto the preferences screen's
 * views in one pass. Each view field is paired with the value or number meant for it. run applies
 * them through setters and PreferencesFragment helpers, so it must run on the UI thread.
 * badgeVisible drives both the badge icon and the animated visibility of the three section views.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.util.AppPreferences;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesBindTask implements Runnable {
    public final String labelValue;
    public final boolean switchThirdChecked, switchFourthChecked, switchFifthChecked;
    public final boolean switchSecondaryChecked;
    public final boolean iconPrimaryEnabled, iconSecondaryEnabled, iconTertiaryEnabled;
    public final boolean badgeVisible;
    public final boolean switchPrimaryChecked;
    public final int summaryPrimaryRes;
    public final PreferencesFragment fragment;
    public final TextView summaryPrimary, labelText, opacityText;
    public final TextView captionText;
    public final TextView rowTitle, rowSubtitle;
    public final SwitchCompat switchPrimary;
    /**
     * Holds the constructor's appZoomMode argument. It is used only in the bindAutoSkipViews call
     * together with divider.
     */
    public final AppPreferences descriptor;
    public final SwitchCompat switchSecondary, switchThird, switchFourth, switchFifth;
    public final ImageView iconPrimary, iconSecondary, iconTertiary;
    public final ImageView rowIcon, rowIconTrailing;
    public final View divider, sectionA, sectionB, sectionC;
    /**
     * Each int is handed to exactly one formatter or label updater in run: captionRes to
     * formatPercent, footerRes to formatOpacity, badgeRes to updateClockPositionLabel and hintRes
     * to updateClockSizeLabel.
     */
    public final int captionRes, footerRes, badgeRes, hintRes;
    public final TextView hintText, badgeText;
    public final ImageView badgeIcon;

    /**
     * The parameters pair each view with its value, in an order that differs from the field
     * declarations. Many booleans and ints sit next to each other, so a swapped argument still
     * compiles and silently binds the wrong state.
     */
    public PreferencesBindTask(PreferencesFragment fragment, ImageView iconPrimary, boolean iconPrimaryEnabled, ImageView iconSecondary, boolean iconSecondaryEnabled, TextView summaryPrimary, int summaryPrimaryRes, SwitchCompat switchPrimary, boolean switchPrimaryChecked, SwitchCompat switchSecondary, boolean switchSecondaryChecked, TextView labelText, String labelValue, SwitchCompat switchThird, boolean switchThirdChecked, SwitchCompat switchFourth, boolean switchFourthChecked, SwitchCompat switchFifth, boolean switchFifthChecked, ImageView iconTertiary, boolean iconTertiaryEnabled, TextView captionText, int captionRes, View divider, AppPreferences appZoomMode, TextView rowTitle, ImageView rowIcon, TextView rowSubtitle, ImageView rowIconTrailing, ImageView badgeIcon, boolean badgeVisible, TextView badgeText, int badgeRes, TextView opacityText, int footerRes, TextView hintText, int hintRes, View sectionA, View sectionB, View sectionC) {
        this.fragment = fragment;
        this.iconPrimary = iconPrimary;
        this.iconPrimaryEnabled = iconPrimaryEnabled;
        this.iconSecondary = iconSecondary;
        this.iconSecondaryEnabled = iconSecondaryEnabled;
        this.summaryPrimary = summaryPrimary;
        this.summaryPrimaryRes = summaryPrimaryRes;
        this.switchPrimary = switchPrimary;
        this.switchPrimaryChecked = switchPrimaryChecked;
        this.switchSecondary = switchSecondary;
        this.switchSecondaryChecked = switchSecondaryChecked;
        this.labelText = labelText;
        this.labelValue = labelValue;
        this.switchThird = switchThird;
        this.switchThirdChecked = switchThirdChecked;
        this.switchFourth = switchFourth;
        this.switchFourthChecked = switchFourthChecked;
        this.switchFifth = switchFifth;
        this.switchFifthChecked = switchFifthChecked;
        this.iconTertiary = iconTertiary;
        this.iconTertiaryEnabled = iconTertiaryEnabled;
        this.captionText = captionText;
        this.captionRes = captionRes;
        this.divider = divider;
        this.descriptor = appZoomMode;
        this.rowTitle = rowTitle;
        this.rowIcon = rowIcon;
        this.rowSubtitle = rowSubtitle;
        this.rowIconTrailing = rowIconTrailing;
        this.badgeIcon = badgeIcon;
        this.badgeVisible = badgeVisible;
        this.badgeText = badgeText;
        this.badgeRes = badgeRes;
        this.opacityText = opacityText;
        this.footerRes = footerRes;
        this.hintText = hintText;
        this.hintRes = hintRes;
        this.sectionA = sectionA;
        this.sectionB = sectionB;
        this.sectionC = sectionC;
    }

    @Override
    public final void run() {
        PreferencesFragment fragment = this.fragment;
        // The primary icon uses setToggleIndicatorVisible while the other icons use
        // setIndicatorVisible. These static helpers receive their views with no null check here.
        PreferencesFragment.setToggleIndicatorVisible(this.iconPrimary, this.iconPrimaryEnabled);
        PreferencesFragment.setIndicatorVisible(this.iconSecondary, this.iconSecondaryEnabled);
        TextView textView = this.summaryPrimary;
        if (textView != null) {
            PreferencesFragment.setCardSizeLabel(textView, this.summaryPrimaryRes);
        }
        SwitchCompat switchCompat = this.switchPrimary;
        if (switchCompat != null) {
            switchCompat.setChecked(this.switchPrimaryChecked);
        }
        SwitchCompat switchCompat2 = this.switchSecondary;
        if (switchCompat2 != null) {
            switchCompat2.setChecked(this.switchSecondaryChecked);
        }
        TextView textView2 = this.labelText;
        if (textView2 != null) {
            PreferencesFragment.setEpgActionButtonsLabel(textView2, this.labelValue);
        }
        SwitchCompat switchCompat3 = this.switchThird;
        if (switchCompat3 != null) {
            switchCompat3.setChecked(this.switchThirdChecked);
        }
        SwitchCompat switchCompat4 = this.switchFourth;
        if (switchCompat4 != null) {
            switchCompat4.setChecked(this.switchFourthChecked);
        }
        SwitchCompat switchCompat5 = this.switchFifth;
        if (switchCompat5 != null) {
            switchCompat5.setChecked(this.switchFifthChecked);
        }
        PreferencesFragment.setIndicatorVisible(this.iconTertiary, this.iconTertiaryEnabled);
        TextView textView3 = this.captionText;
        if (textView3 != null) {
            textView3.setText(PreferencesFragment.formatPercent(this.captionRes));
        }
        PreferencesFragment.bindAutoSkipViews(this.divider, this.descriptor);
        TextView textView4 = this.rowTitle;
        // Each player row is updated only when both its text and icon exist. The boolean tells
        // updatePlayerDefault which row it is: false for rowTitle and rowIcon, true for
        // rowSubtitle and rowIconTrailing.
        if (textView4 != null) {
            ImageView imageView = this.rowIcon;
            if (imageView != null) {
                fragment.updatePlayerDefault(imageView, textView4, false);
            }
        }
        TextView textView5 = this.rowSubtitle;
        if (textView5 != null) {
            ImageView imageView2 = this.rowIconTrailing;
            if (imageView2 != null) {
                fragment.updatePlayerDefault(imageView2, textView5, true);
            }
        }
        PreferencesFragment.setIndicatorVisible(this.badgeIcon, this.badgeVisible);
        // Unlike the switches, badgeText and hintText reach their updaters without a null guard.
        fragment.updateClockPositionLabel(this.badgeText, this.badgeRes);
        TextView textView6 = this.opacityText;
        if (textView6 != null) {
            textView6.setText(fragment.formatOpacity(this.footerRes));
        }
        fragment.updateClockSizeLabel(this.hintText, this.hintRes);
        // The three sections follow badgeVisible as a group, with false passed as the second
        // argument.
        View[] viewArr = {this.sectionA, this.sectionB, this.sectionC};
        fragment.setViewsVisibleAnimated(this.badgeVisible, false, viewArr);
    }
}
