/*
 * Shows a dialog anchored at the bottom of the screen, with three seek bars that adjust the row
 * height, text size and icon scale of one list adapter. choose selects the adapter: 1 for
 * sportNameAdapter, 2 for leaguesAdapter. Changes are applied live and stored in preferences under
 * keys ending in choose. Progress is mapped as height = progress/100, text = progress/10 and icon
 * = 0.5 + progress/100. Text and icon values are saved on every change, while height is saved only
 * when the drag ends.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.modle.LeaguesAdapter;
import com.renvavo.sportsguide.sports.modle.SportNameAdapter;

public class Settings {

    /**
     * context must be an Activity, because each listener casts it to save values. sportNameAdapter
     * must be non-null even when choose is 2, since it supplies the starting icon progress. The
     * layout must contain every id that is looked up, or the setters below fail on null views.
     */
    public static void showBottomDialog(Context context, String tileicon, int choose, SportNameAdapter sportNameAdapter, LeaguesAdapter leaguesAdapter) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(Utilits.getIDS("dialog_bottom_custom", context, Utilits.type_layout));

        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The dialog is full width, sits at the bottom, and has a transparent window, so only
            // the layout's own background shows.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        Button btnClose = (Button) dialog.findViewById(Utilits.getIDS("btn_close", context, Utilits.type_ids));


        TextView title = dialog.findViewById(Utilits.getIDS("main_title", context, Utilits.type_ids));
        title.setText(tileicon + " Settings");

        SeekBar heightSeekBar = dialog.findViewById(Utilits.getIDS("seekBar", context, Utilits.type_ids));
        // Progress 0..200 maps to a height scale from 0.0 to 2.0. It always starts at 1.0, not at
        // a saved value.
        heightSeekBar.setMax(200);
        heightSeekBar.setProgress(100);
        heightSeekBar.requestFocus();

        SeekBar textSizeSeekBar = dialog.findViewById(Utilits.getIDS("seekBartext", context, Utilits.type_ids));
        // Progress 0..300 maps to a text size from 0.0 to 30.0 sp. The starting value of 150 is
        // 15.0 sp.
        textSizeSeekBar.setMax(300);

        textSizeSeekBar.setProgress(150);

        SeekBar iconSizeSeekBar = dialog.findViewById(Utilits.getIDS("seekBaricon", context, Utilits.type_ids));
        // Progress 0..150 maps to an icon scale from 0.5 to 2.0.
        iconSizeSeekBar.setMax(150);

        // This reverses 0.5 + progress/100. For example, an icon scale of 1.2 gives (1.2 - 0.5) *
        // 100 = 70, and a scale below 0.5 is clamped to 0.
        int initialProgress = (int) ((sportNameAdapter.getIconScale() - 0.5f) * 100);
        if (initialProgress < 0) initialProgress = 0;
        if (initialProgress > heightSeekBar.getMax()) initialProgress = iconSizeSeekBar.getMax();
        iconSizeSeekBar.setProgress(initialProgress);

        // The listeners are attached after the starting setProgress calls, so those starting
        // values are neither applied nor saved.
        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 125 gives a height scale of 1.25.
                float selectedScale = progress / 100.0f;
                Log.d("checksize", "onProgressChanged: " + selectedScale);
                // Any other choose value changes no adapter, but the height is still saved when
                // the drag ends.
                if (choose == 1) {
                    sportNameAdapter.setHeightScale(selectedScale, true);
                } else if (choose == 2) {
                    leaguesAdapter.setHeightScale(selectedScale, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The save waits until the finger lifts, so dragging doesn't write a value at
                // every step. The key is, for example, "row_scale_size_1".
                float selectedScale = seekBar.getProgress() / 100.0f;
                Utilits.saveDataflot((Activity) context, "row_scale_size_" + choose, selectedScale);
            }
        });
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 180 gives 18.0 sp.
                float selectedSize = progress / 10.0f;
                if (choose == 1) {
                    sportNameAdapter.setTextSizeSp(selectedSize);
                } else if (choose == 2) {
                    leaguesAdapter.setTextSizeSp(selectedSize);
                }
                Utilits.saveDataflot((Activity) context, "text_size_" + choose, selectedSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        iconSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 0 gives a scale of 0.5 and progress 150 gives 2.0.
                float selectedScale = 0.5f + (progress / 100.0f);
                if (choose == 1) {
                    sportNameAdapter.setIconScale(selectedScale, true);
                } else if (choose == 2) {
                    leaguesAdapter.setIconScale(selectedScale, true);
                }
                Utilits.saveDataflot((Activity) context, "icon_size_" + choose, selectedScale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Because the dialog is cancelable, back and outside touches also close it.
        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
