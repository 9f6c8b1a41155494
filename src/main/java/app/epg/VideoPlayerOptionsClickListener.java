/*
 * Handles clicks in the TV player's option dialogs, with the meaning set by kind. Kind 0 reads the
 * clicked index of the navigator settings menu and opens one of four submenus: text style, panel
 * style, panel transparency or focus style. Each submenu's cancel button reuses this class with
 * kind 2, 3 or 4 to go back to the settings menu. Kind 1 stores the clicked index as the HDR mode
 * and reapplies track selection. Any kind above 5 only shows a toast.
 */
package app.epg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import app.dialog.AlertBuilder;
import app.dialog.DispatchingClickListener;
import app.enums.EnumHelper;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FocusStyle;
import app.util.GradientStyle;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class VideoPlayerOptionsClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 is the settings menu, 1 is the HDR choice, 2 to 5 go back to the navigator settings, and
     * any other value shows the toast.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;

    public VideoPlayerOptionsClickListener(VideoPlayerActivity_TV activity2, int kind2) {
        this.kind = kind2;
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.kind) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV2 = videoPlayerActivity_TV;
                // The flag is set before the submenu opens, and only the default branch (an index
                // outside 3 to 6) clears it, so every submenu path leaves the settings marked as
                // open.
                videoPlayerActivity_TV2.navigatorSettingsOpen = true;
                // One runnable of kind 19 is created for all the submenus and handed to their
                // choice listeners; it is created even when the index opens no submenu.
                final VideoPlayerRunnable3 videoPlayerRunnable3 = new VideoPlayerRunnable3(videoPlayerActivity_TV2, 19);
                switch (i) {
                    case 3:
                        // Each code from kindValues(10) must be 1 to 10 to get a label. Any other
                        // code reaches throw null, which throws a NullPointerException.
                        final int[] e = EnumHelper.kindValues(10);
                        String[] strArr = new String[e.length];
                        int navigatorStyle = AppUtils.getNavigatorStyle(videoPlayerActivity_TV2);
                        // If the stored style matches no code, the first item is preselected. If
                        // it equals e[2], item 2 is preselected.
                        int selected = 0;
                        for (int i3 = 0; i3 < e.length; i3++) {
                            int labelRes;
                            switch (e[i3]) {
                                case 1:
                                    labelRes = R.string.navigator_live_text_style_default;
                                    break;
                                case 2:
                                    labelRes = R.string.navigator_live_text_style_modern_sans;
                                    break;
                                case 3:
                                    labelRes = R.string.navigator_live_text_style_modern_medium;
                                    break;
                                case 4:
                                    labelRes = R.string.navigator_live_text_style_condensed;
                                    break;
                                case 5:
                                    labelRes = R.string.navigator_live_text_style_premium_black;
                                    break;
                                case 6:
                                    labelRes = R.string.navigator_live_text_style_clean_light;
                                    break;
                                case 7:
                                    labelRes = R.string.navigator_live_text_style_elegant_serif;
                                    break;
                                case 8:
                                    labelRes = R.string.navigator_live_text_style_tech_mono;
                                    break;
                                case 9:
                                    labelRes = R.string.navigator_live_text_style_small_caps;
                                    break;
                                case 10:
                                    labelRes = R.string.navigator_live_text_style_rounded_casual;
                                    break;
                                default:
                                    throw null;
                            }
                            strArr[i3] = videoPlayerActivity_TV2.getString(labelRes);
                            if (e[i3] == navigatorStyle) {
                                selected = i3;
                            }
                        }
                        AlertBuilder alertBuilder = new AlertBuilder(videoPlayerActivity_TV2, R.style.AlertDialogTheme);
                        alertBuilder.setTitleRes(R.string.navigator_live_settings_text_style_title);
                        // The listener receives the code array, so a clicked row index can be
                        // mapped back to its style code.
                        alertBuilder.setChoiceItems(strArr, selected, new DispatchingClickListener(videoPlayerActivity_TV2, e, videoPlayerRunnable3, 10));
                        // Cancel goes back through kind 3, and backing out of the dialog goes to
                        // PlayerCancelListener kind 1.
                        Dialog create = alertBuilder.setNegativeButton(17039360, new VideoPlayerOptionsClickListener(videoPlayerActivity_TV2, 3)).setCancelListener(new PlayerCancelListener(videoPlayerActivity_TV2, 1)).create();
                        videoPlayerActivity_TV2.applyDialogStyle(create, null);
                        create.show();
                        return;
                    case 4:
                        // The choices follow the declaration order of GradientStyle, and each
                        // label comes from the constant's labelRes. Cancel uses kind 2 and
                        // back-out uses PlayerCancelListener kind 0.
                        final GradientStyle[] values = GradientStyle.values();
                        String[] strArr2 = new String[values.length];
                        GradientStyle navigatorPanelStyle = AppUtils.getNavigatorPanelStyle(videoPlayerActivity_TV2);
                        int selected2 = 0;
                        for (int i4 = 0; i4 < values.length; i4++) {
                            strArr2[i4] = videoPlayerActivity_TV2.getString(values[i4].labelRes);
                            if (values[i4] == navigatorPanelStyle) {
                                selected2 = i4;
                            }
                        }
                        AlertBuilder alertBuilder2 = new AlertBuilder(videoPlayerActivity_TV2, R.style.AlertDialogTheme);
                        alertBuilder2.setTitleRes(R.string.navigator_live_settings_panel_style_title);
                        alertBuilder2.setChoiceItems(strArr2, selected2, new DispatchingClickListener(videoPlayerActivity_TV2, values, videoPlayerRunnable3, 9));
                        Dialog create2 = alertBuilder2.setNegativeButton(17039360, new VideoPlayerOptionsClickListener(videoPlayerActivity_TV2, 2)).setCancelListener(new PlayerCancelListener(videoPlayerActivity_TV2, 0)).create();
                        videoPlayerActivity_TV2.applyDialogStyle(create2, null);
                        create2.show();
                        return;
                    case 5:
                        int navigatorPanelBgAlpha = AppUtils.getNavigatorPanelBgAlpha(videoPlayerActivity_TV2);
                        // Two separate one-element arrays start at the stored alpha. iArr2 also
                        // goes to the seek listener, and the task receives both arrays, so the
                        // starting value stays in its own array.
                        final int[] iArr = {navigatorPanelBgAlpha};
                        View inflate = LayoutInflater.from(videoPlayerActivity_TV2).inflate(R.layout.dialog_clock_opacity, null, false);
                        TextView textView = (TextView) inflate.findViewById(R.id.textClockOpacityTitle);
                        TextView textView2 = (TextView) inflate.findViewById(R.id.textClockOpacityValue);
                        SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.seekClockOpacity);
                        // This single main-looper handler is shared by the seek listener, both
                        // buttons, and the cancel and dismiss listeners, all together with the
                        // same task.
                        Handler handler = new Handler(Looper.getMainLooper());
                        final int[] iArr2 = {iArr[0]};
                        final BackgroundTask backgroundTask = new BackgroundTask(videoPlayerActivity_TV2, iArr2, iArr, 8);
                        if (textView != null) {
                            AppUtils.applyFontFamily(textView);
                            textView.setText(videoPlayerActivity_TV2.getString(R.string.navigator_live_settings_panel_transparency_title));
                            textView.setTextColor(videoPlayerActivity_TV2.getDialogTextColor());
                        }
                        if (textView2 != null) {
                            textView2.setText(videoPlayerActivity_TV2.getString(R.string.navigator_live_settings_panel_transparency_value, Integer.valueOf(navigatorPanelBgAlpha)));
                        }
                        Handler handler2 = handler;
                        if (seekBar != null) {
                            // The bar runs from 0 to 100 and starts at the stored alpha, which the
                            // value label also shows; for example, 70 gives a bar at 70 and the
                            // formatted value 70.
                            seekBar.setMax(100);
                            seekBar.setProgress(navigatorPanelBgAlpha);
                            seekBar.setSplitTrack(false);
                            seekBar.setMinHeight(videoPlayerActivity_TV2.dpToPx(22));
                            seekBar.setPadding(seekBar.getPaddingLeft(), videoPlayerActivity_TV2.dpToPx(2), seekBar.getPaddingRight(), videoPlayerActivity_TV2.dpToPx(2));
                            seekBar.setProgressDrawable(AppUtils.buildProgressDrawable(videoPlayerActivity_TV2).mutate());
                            int b = AppUtils.getNavigatorFocusStyle(videoPlayerActivity_TV2).getColor();
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setShape(1);
                            // The thumb is white at alpha 240 of 255. Its outline uses the focus
                            // style's RGB at alpha 210 and is at least 1 px wide.
                            gradientDrawable.setColor(Color.argb(240, 255, 255, 255));
                            gradientDrawable.setStroke(Math.max(1, videoPlayerActivity_TV2.dpToPx(1)), Color.argb(210, Color.red(b), Color.green(b), Color.blue(b)));
                            // Math.max keeps the thumb at least 1 px square even if dpToPx returns
                            // 0.
                            int max = Math.max(videoPlayerActivity_TV2.dpToPx(10), 1);
                            gradientDrawable.setSize(max, max);
                            seekBar.setThumb(gradientDrawable);
                            seekBar.setOnSeekBarChangeListener(new TransparencySeekListener(videoPlayerActivity_TV2, textView2, iArr2, handler2, backgroundTask));
                        }
                        // Both the cancel button here and the cancel listener below receive the
                        // starting alpha, so either path has the original value at hand.
                        Dialog create3 = new AlertBuilder(videoPlayerActivity_TV2, R.style.TransparentDialogTheme).setView(inflate).setPositiveButton(17039370, new DispatchingClickListener(handler2, backgroundTask, videoPlayerRunnable3, 8)).setNegativeButton(17039360, new OptionClickListener(videoPlayerActivity_TV2, handler2, backgroundTask, navigatorPanelBgAlpha)).create();
                        create3.setOnCancelListener(new DialogCancelListener(videoPlayerActivity_TV2, handler2, backgroundTask, navigatorPanelBgAlpha));
                        create3.setOnDismissListener(new HandlerDismissListener(handler2, backgroundTask, 5));
                        videoPlayerActivity_TV2.applyDialogStyle(create3, null);
                        create3.show();
                        return;
                    case 6:
                        // The focus-style menu follows the panel-style pattern: choices in
                        // FocusStyle order, cancel through kind 4 and back-out through
                        // PlayerCancelListener kind 2.
                        final FocusStyle[] values2 = FocusStyle.values();
                        String[] strArr3 = new String[values2.length];
                        FocusStyle navigatorFocusStyle = AppUtils.getNavigatorFocusStyle(videoPlayerActivity_TV2);
                        int selected3 = 0;
                        for (int i5 = 0; i5 < values2.length; i5++) {
                            strArr3[i5] = videoPlayerActivity_TV2.getString(values2[i5].labelRes);
                            if (values2[i5] == navigatorFocusStyle) {
                                selected3 = i5;
                            }
                        }
                        AlertBuilder alertBuilder3 = new AlertBuilder(videoPlayerActivity_TV2, R.style.AlertDialogTheme);
                        alertBuilder3.setTitleRes(R.string.navigator_live_settings_focus_style_title);
                        alertBuilder3.setChoiceItems(strArr3, selected3, new DispatchingClickListener(videoPlayerActivity_TV2, values2, videoPlayerRunnable3, 11));
                        Dialog create4 = alertBuilder3.setNegativeButton(17039360, new VideoPlayerOptionsClickListener(videoPlayerActivity_TV2, 4)).setCancelListener(new PlayerCancelListener(videoPlayerActivity_TV2, 2)).create();
                        videoPlayerActivity_TV2.applyDialogStyle(create4, null);
                        create4.show();
                        return;
                    default:
                        videoPlayerActivity_TV2.navigatorSettingsOpen = false;
                        return;
                }
            case 1:
                VideoPlayerActivity_TV videoPlayerActivity_TV3 = videoPlayerActivity_TV;
                // The clicked index itself becomes hdrMode and is stored under "hdr_mode_tv".
                // Track selection is then recomputed from the current tracks, or from null when no
                // player exists, before the dialog is dismissed.
                videoPlayerActivity_TV3.hdrMode = i;
                ((SharedPreferences) AppPreferences.getInstance(videoPlayerActivity_TV3).preferences).edit().putInt("hdr_mode_tv", videoPlayerActivity_TV3.hdrMode).apply();
                Player player = videoPlayerActivity_TV3.player;
                videoPlayerActivity_TV3.updateTrackSelection(player != null ? player.getCurrentTracks() : null, true);
                dialogInterface.dismiss();
                return;
            case 2:
                // Kinds 2, 3 and 4 are the cancel buttons of the panel-style, text-style and
                // focus-style menus above, and kind 5 does the same. All four return to the
                // navigator settings.
                videoPlayerActivity_TV.returnToNavigatorSettings();
                return;
            case 3:
                videoPlayerActivity_TV.returnToNavigatorSettings();
                return;
            case 4:
                videoPlayerActivity_TV.returnToNavigatorSettings();
                return;
            case 5:
                videoPlayerActivity_TV.returnToNavigatorSettings();
                return;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV4 = videoPlayerActivity_TV;
                // The clicked index is ignored here; only the reminder toast is shown.
                AppUtils.makeToast(videoPlayerActivity_TV4, (int) R.string.reminder_existing_kept, 0).show();
                return;
        }
    }

}
