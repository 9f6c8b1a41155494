/*
 * Each listener is bound to one player activity, an optional label and a fixed kind, and onClick
 * branches on that kind. The offset kinds only rewrite the activity's startTimeMs in memory and
 * refresh the label, so nothing is persisted here. Kinds 3 and 4 open a single-choice dialog, and
 * any kind other than 0 to 4 opens the size dialog. A pick in one of these dialogs is written to
 * AppPreferences, mirrored into the label, pushed to the live overlay, and then the dialog closes.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.dialog.AlertBuilder;
import app.util.AppPreferences;

/**
 * Buttons of the VOD player's option dialogs. Kinds 0-2 step the audio offset shown in label
 * (0 one step earlier, 1 one step later, 2 back to 0; the Apply button saves it); kinds 3-5 pick
 * the clock overlay's position, opacity and size, and show the choice in label.
 */
public final class ClockOverlayClickListener implements View.OnClickListener {
    /** One press of the offset buttons, in ms (the rounding step of roundDelayMs). */
    public static final long OFFSET_STEP_MS = 50L;
    /**
     * Percentages offered by the opacity dialog; the stored value is matched to the nearest of
     * these when the dialog opens.
     */
    private static final int[] OPACITY_STEPS = {25, 50, 75, 100};

    public final VideoPlayerActivity activity;
    public final TextView label;
    public final int kind;

    public ClockOverlayClickListener(VideoPlayerActivity activity, TextView label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        VideoPlayerActivity a = activity;
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                // From 100 ms, kind 0 gives 50 and kind 1 gives 150 before the value passes
                // through roundDelayMs; kind 2 ignores the current value.
                long offset = kind == 2 ? 0L
                        : a.startTimeMs + (kind == 0 ? -OFFSET_STEP_MS : OFFSET_STEP_MS);
                a.startTimeMs = VideoPlayerActivity.roundDelayMs(offset);
                // The label is optional; without it the offset still changes and is only not
                // displayed.
                if (label != null) {
                    VideoPlayerActivity.bindDelayText(label, a.startTimeMs);
                }
                return;
            }
            case 3: {
                final AppPreferences prefs = AppPreferences.getInstance(a);
                CharSequence[] items = new CharSequence[4];
                for (int i = 0; i < items.length; i++) {
                    items[i] = a.clockPositionLabel(i);
                }
                // The stored position is clamped to the four rows so the preselection is always a
                // valid index, e.g. 7 becomes 3 and -1 becomes 0.
                int current = Math.max(0, Math.min(3, prefs.getClockPosition()));
                new AlertBuilder(a, R.style.TransparentDialogTheme)
                        .setTitle(a.getString(R.string.player_clock_overlay_position_title))
                        .setSingleChoiceItems(items, current, (dialog, which) -> {
                            // The choice is saved before applyClockOverlaySettings runs, and the
                            // dialog closes itself once the pick is applied.
                            prefs.setClockOverlayPosition(which);
                            if (label != null) label.setText(a.clockPositionLabel(which));
                            a.applyClockOverlaySettings();
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
                return;
            }
            case 4: {
                final AppPreferences prefs = AppPreferences.getInstance(a);
                CharSequence[] items = new CharSequence[OPACITY_STEPS.length];
                // The search starts at the last step and moves only on a strictly closer step; for
                // a stored 60 it passes 25 (distance 35), settles on 50 (distance 10) and keeps it
                // against 75 and 100.
                int current = OPACITY_STEPS.length - 1;
                int stored = prefs.getClockOpacity();
                for (int i = 0; i < items.length; i++) {
                    items[i] = a.formatClockOpacity(OPACITY_STEPS[i]);
                    if (Math.abs(OPACITY_STEPS[i] - stored) < Math.abs(OPACITY_STEPS[current] - stored)) {
                        current = i;
                    }
                }
                new AlertBuilder(a, R.style.TransparentDialogTheme)
                        .setTitle(a.getString(R.string.player_clock_overlay_opacity_title))
                        .setSingleChoiceItems(items, current, (dialog, which) -> {
                            // The percentage itself is stored, not the row index.
                            prefs.setOpacity(OPACITY_STEPS[which]);
                            if (label != null) label.setText(a.formatClockOpacity(OPACITY_STEPS[which]));
                            a.applyClockOverlaySettings();
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
                return;
            }
            default: {
                final AppPreferences prefs = AppPreferences.getInstance(a);
                final CharSequence[] items = {
                        a.getString(R.string.player_clock_overlay_size_small),
                        a.getString(R.string.player_clock_overlay_size_medium),
                        a.getString(R.string.player_clock_overlay_size_large)};
                new AlertBuilder(a, R.style.TransparentDialogTheme)
                        .setTitle(a.getString(R.string.player_clock_overlay_size_title))
                        .setSingleChoiceItems(items, prefs.getClockSize(), (dialog, which) -> {
                            prefs.setClockSize(which);
                            if (label != null) label.setText(items[which]);
                            // Size changes go through applyClockTextSize rather than the overlay
                            // settings call the other two dialogs use.
                            a.applyClockTextSize();
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
                return;
            }
        }
    }
}
