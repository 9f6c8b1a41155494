/*
 * Builds rows for an options dialog in the TV player, each row a styled LinearLayout holding one
 * white TextView. Items are Pairs whose first value is a string resource id used as the label.
 * Clicking a row passes the dialog, the whole item list and the row position to a
 * DialogActionClickListener2. The two kinds build identical rows and differ only in the kind given
 * to that listener, so only the click action depends on it.
 */
package app.epg;

import android.app.Dialog;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

public final class OptionsListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final VideoPlayerActivity_TV activity;
    public final Dialog dialog;
    /**
     * Each entry must be a Pair whose first value is an Integer resource id, or the casts in
     * onBindViewHolder throw ClassCastException.
     */
    public final ArrayList items;
    public final int kind;

    public OptionsListAdapter(VideoPlayerActivity_TV videoPlayerActivity_TV, ArrayList arrayList, Dialog dialog, int i) {
        this.kind = i;
        this.activity = videoPlayerActivity_TV;
        this.items = arrayList;
        this.dialog = dialog;
    }

    /**
     * Both kinds count the same list.
     */
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.kind) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) viewHolder.itemView;
                // Child 0 is the TextView added in onCreateViewHolder; this cast relies on that
                // row layout.
                TextView textView = (TextView) linearLayout.getChildAt(0);
                // The first value must be a valid string resource id, or getString throws.
                int intValue = ((Integer) ((Pair) this.items.get(i)).first).intValue();
                textView.setText(this.activity.getString(intValue));
                // The listener receives the list and the index rather than the item, and kind 0
                // selects its action.
                linearLayout.setOnClickListener(new DialogActionClickListener2(this.dialog, this.items, i, 0));
                return;
            default:
                LinearLayout linearLayout2 = (LinearLayout) viewHolder.itemView;
                TextView textView2 = (TextView) linearLayout2.getChildAt(0);
                int intValue2 = ((Integer) ((Pair) this.items.get(i)).first).intValue();
                textView2.setText(this.activity.getString(intValue2));
                // The row is bound the same way as kind 0; only the listener kind is 1.
                linearLayout2.setOnClickListener(new DialogActionClickListener2(this.dialog, this.items, i, 1));
                return;
        }
    }

    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.kind) {
            case 0:
                LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
                VideoPlayerActivity_TV.styleOptionRow(this.activity, linearLayout);
                TextView textView = new TextView(viewGroup.getContext());
                // -1 is opaque white in ARGB.
                textView.setTextColor(-1);
                // 16 sp is the base size set before the configured UI text size is applied with
                // mode 3.
                textView.setTextSize(16.0f);
                AppUtils.applyScaledTextSizeFromConfig(textView, AppUtils.getUiTextSize(viewGroup.getContext()), 3);
                AppUtils.applyFontFamily(textView);
                // The label spans the full row width and wraps its height.
                linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new PlainViewHolder(linearLayout);
            default:
                LinearLayout linearLayout2 = new LinearLayout(viewGroup.getContext());
                VideoPlayerActivity_TV.styleOptionRow(this.activity, linearLayout2);
                TextView textView2 = new TextView(viewGroup.getContext());
                textView2.setTextColor(-1);
                textView2.setTextSize(16.0f);
                AppUtils.applyScaledTextSizeFromConfig(textView2, AppUtils.getUiTextSize(viewGroup.getContext()), 3);
                AppUtils.applyFontFamily(textView2);
                linearLayout2.addView(textView2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new PlainViewHolder(linearLayout2);
        }
    }
}
