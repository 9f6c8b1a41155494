/*
 * Handles a tap on one buffer-preset row in an option dialog. It moves the shared selection to the
 * tapped row and redraws the rows involved. When the tapped value differs from the current one, it
 * saves that value, refreshes the label through the player activity, runs onApplied, closes the
 * dialog and asks the player to reload. Mode picks the player activity and the preference key; an
 * unchanged choice only closes the dialog.
 */
package app.epg;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppDialog;
import app.util.AppUtils;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Listener commun aux deux variantes d'adaptateur.
 */
public final class BufferProfileClickListener implements View.OnClickListener {

 /**
  * Mode 0 serves the mobile player with the "vod" preset and PresetOption rows. Any other mode
  * serves the TV player with the "tv" preset and PresetOption rows.
  */
 private final int mode;
 private final RecyclerView.Adapter adapter;
 private final Object holder;
 /**
  * One-element array shared with the other row listeners, so every row reads and writes the same
  * selected position.
  */
 private final int[] selectedIndex;
 private final int position;
 /**
  * Value in force when the dialog opened; TextUtils.equals compares it null-safely, so two nulls
  * count as unchanged.
  */
 private final String currentValue;
 private final SharedPreferences preferences;
 private final TextView valueView;
 private final Runnable onApplied;
 private final AppDialog dialog;

 public BufferProfileClickListener(RecyclerView.Adapter adapter,
                            Object holder,
                            int[] selectedIndex,
                            int position,
                            String currentValue,
                            SharedPreferences preferences,
                            TextView valueView,
                            Runnable onApplied,
                            AppDialog dialog,
                            int mode) {
 this.mode = mode;
 this.adapter = adapter;
 this.holder = holder;
 this.selectedIndex = selectedIndex;
 this.position = position;
 this.currentValue = currentValue;
 this.preferences = preferences;
 this.valueView = valueView;
 this.onApplied = onApplied;
 this.dialog = dialog;
 }

 @Override
 public void onClick(View view) {
 String selected;
 // The adapter must be an OptionListAdapter and its activity must be VideoPlayerActivity for mode
 // 0 and VideoPlayerActivity_TV otherwise, or these casts throw ClassCastException.
 OptionListAdapter listAdapter = (OptionListAdapter) adapter;

 switch (mode) {
 case 0: {
 selected = ((PresetOption) holder).value;
 int previous = selectedIndex[0];
 selectedIndex[0] = position;
 // Rows are redrawn only when the selection moved; tapping the already selected row redraws
 // nothing.
 if (previous != position) {
 listAdapter.notifyItemChanged(previous);
 listAdapter.notifyItemChanged(position);
 }

 if (!TextUtils.equals(selected, currentValue)) {
 AppUtils.saveBufferPreset(preferences, "vod", selected);
 String value = AppUtils.getSecurePreference(preferences, "vod");
 VideoPlayerActivity mobileActivity = (VideoPlayerActivity) listAdapter.activity;
 mobileActivity.bindBufferLabel(valueView, value);
 onApplied.run();
 dialog.dismiss();
 mobileActivity.reloadAfterChange("vod-buffer-profile-change");
 } else {
 dialog.dismiss();
 }
 return;
 }
 default: {
 selected = ((PresetOption) holder).value;
 int previous = selectedIndex[0];
 selectedIndex[0] = position;
 if (previous != position) {
 listAdapter.notifyItemChanged(previous);
 listAdapter.notifyItemChanged(position);
 }

 if (!TextUtils.equals(selected, currentValue)) {
 AppUtils.saveBufferPreset(preferences, "tv", selected);
 String value = AppUtils.getSecurePreference(preferences, "tv");
 VideoPlayerActivity_TV tvActivity = (VideoPlayerActivity_TV) listAdapter.activity;
 tvActivity.setBufferLabel(valueView, value);
 onApplied.run();
 dialog.dismiss();
 tvActivity.reinitializePlayer();
 } else {
 dialog.dismiss();
 }
 return;
 }
 }
 }
}
