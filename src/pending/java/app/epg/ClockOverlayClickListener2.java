/*
 * Opens one of three settings dialogs for the player's clock overlay when clicked: mode 0 picks
 * the corner, 1 sets the opacity with a slider, and any other value picks the size. Each dialog
 * reads the current value from AppPreferences and clamps it into the range of its control. Saving
 * and refreshing the label are left to a separate listener that also receives label. Every dialog
 * is styled by the player and given a dismiss listener before it is shown.
 */
package app.epg;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import app.dialog.AlertBuilder;
import app.util.AppPreferences;

public final class ClockOverlayClickListener2 implements View.OnClickListener {
    public final int mode;
    public final VideoPlayerActivity_TV player;
    /**
     * Text view showing the current setting; it is only passed on to the listeners that apply a
     * choice.
     */
    public final TextView label;

    public ClockOverlayClickListener2(VideoPlayerActivity_TV player, TextView label, int i1) {
        this.mode = i1;
        this.player = player;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        TextView label = this.label;
        VideoPlayerActivity_TV player = this.player;
        switch (mode) {
            case 0: {
                AppPreferences settings = AppPreferences.of(player);
                String[] positionItems = new String[]{player.getString(R.string.player_clock_overlay_position_top_left), player.getString(R.string.player_clock_overlay_position_top_right), player
                        .getString(R.string.player_clock_overlay_position_bottom_left), player.getString(R.string.player_clock_overlay_position_bottom_right)};
                int position = settings.getClockPosition();
                // Clamped to 0..3, so a stored value outside the four options, such as 7 or -1,
                // still preselects a valid row (3 or 0).
                int positionValue = Math.max(0, Math.min(3, position));
                AlertBuilder builder = new AlertBuilder(player, R.style.TransparentDialogTheme).setTitle(player.getString(R.string.player_clock_overlay_position_title)).setSingleChoiceItems(positionItems, positionValue, new OverlayOptionListener(player, settings, label, 1)).setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = builder.create();
                // Styling is applied after create() and before show(); the position and size
                // dialogs pass no custom view.
                player.styleDialog(dialog, null);
                dialog.setOnDismissListener(new DialogDismissListener2(player, 4));
                dialog.show();
                return;
            }
            case 1: {
                AppPreferences settings2 = AppPreferences.of(player);
                int opacity = settings2.getClockOpacity();
                // Stored opacity is forced into 0..100, matching the slider maximum set below.
                int initialOpacity = Math.max(0, Math.min(100, opacity));
                View dialogView = LayoutInflater.from(player).inflate(R.layout.dialog_clock_opacity, null);
                TextView opacityValueText = (TextView) dialogView.findViewById(R.id.textClockOpacityValue);
                SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seekClockOpacity);
                // The text and slider lookups are null-checked, so a layout missing either view
                // still opens the dialog without that control.
                if (opacityValueText != null) {
                    opacityValueText.setText(player.formatOpacityText(initialOpacity));
                }
                if (seekBar != null) {
                    seekBar.setMax(100);
                    seekBar.setProgress(initialOpacity);
                    // This listener gets the value text view so it can refresh it while the slider
                    // is dragged; it may receive null if that view was not found.
                    seekBar.setOnSeekBarChangeListener(new ClockOpacityListener(player, opacityValueText, 2));
                }

                // The confirm listener gets the slider and the starting opacity, so it can read
                // the final position when OK is pressed; seekBar may be null here.
                AlertBuilder dialogBuilder = new AlertBuilder(player, R.style.TransparentDialogTheme).setTitle(player.getString(R.string.player_clock_overlay_opacity_title)).setView(dialogView).setPositiveButton(android.R.string.ok, new ClockOpacityConfirmListener(player, seekBar, initialOpacity, settings2, label, 2)).setNegativeButton(android.R.string.cancel, null);
                Dialog opacityDialog = dialogBuilder.create();
                player.styleDialog(opacityDialog, dialogView);
                opacityDialog.setOnDismissListener(new DialogDismissListener2(player, 2));

                opacityDialog.show();
                return;
            }
            default: {
                AppPreferences settings3 = AppPreferences.of(player);
                String[] sizeOptions = new String[]{player.getString(R.string.player_clock_overlay_size_small), player.getString(R.string.player_clock_overlay_size_medium), player
                        .getString(R.string.player_clock_overlay_size_large)};
                int clockSize = settings3.getClockSize();
                // There are three size options, so the stored size is clamped to 0..2.
                int index = Math.max(0, Math.min(2, clockSize));
                AlertBuilder sizeBuilder = new AlertBuilder(player, R.style.TransparentDialogTheme).setTitle(player.getString(R.string.player_clock_overlay_size_title)).setSingleChoiceItems(sizeOptions, index, new OverlayOptionListener(player, settings3, label, 0)).setNegativeButton(android.R.string.cancel, null);
                Dialog dialog3 = sizeBuilder.create();
                player.styleDialog(dialog3, null);
                dialog3.setOnDismissListener(new DialogDismissListener2(player, 3));

                dialog3.show();
                return;
            }
        }
    }
}
