/*
 * A RecyclerView adapter that draws PresetOption rows: a label, an optional subtitle and badge,
 * and a tick on the selected row. The selection lives in element 0 of a shared int array. That
 * array is read at bind time and handed to each row's focus and click listeners, together with the
 * preferences, header view, dialog and callback. The kind decides whether rows get the TV player's
 * styling and which callback type onSelect must be. Every row uses the same layout and view type.
 */
package app.epg;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.AppDialog;
import app.helpers.LayoutInflaterHelper;
import app.util.AppUtils;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

/**
 * One adapter for two option lists. Kind 0 binds PresetOption with a DispatchTask, and any other
 * kind binds PresetOption rows with a BackgroundTask on a TV activity.
 */
public final class OptionListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    /**
     * 0 selects the plain list; any other value selects the TV-styled list, which needs a
     * VideoPlayerActivity_TV.
     */
    public final int kind;
    public final BaseActivity activity;
    public final ArrayList items;
    /**
     * A one-element holder for the selected row index, shared with every row's listeners.
     */
    public final int[] selectedIndex;
    public final String query;
    public final SharedPreferences prefs;
    public final TextView headerView;
    /**
     * Must be a DispatchTask for kind 0 and a BackgroundTask for any other kind, or the cast in
     * onBindViewHolder throws a ClassCastException.
     */
    public final Runnable onSelect;
    public final AppDialog listener;

    public OptionListAdapter(BaseActivity activity, ArrayList items, int[] selectedIndex, String query, SharedPreferences prefs, TextView headerView, Runnable onSelect, AppDialog listener, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.query = query;
        this.prefs = prefs;
        this.headerView = headerView;
        this.onSelect = onSelect;
        this.listener = listener;
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.kind) {
            case 0: {
                View view = LayoutInflaterHelper.inflate(parent, R.layout.item_timezone_option, parent, false);
                return new PlainViewHolder(view);
            }
            default: {
                View view2 = LayoutInflaterHelper.inflate(parent, R.layout.item_timezone_option, parent, false);
                // Because of this cast, a non-zero kind built with any other BaseActivity fails as
                // soon as a row is created.
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) this.activity;
                activity.applyItemStyle(view2);
                return new PlainViewHolder(view2);
            }
        }
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        boolean selected;
        Runnable runnable = this.onSelect;
        switch (this.kind) {
            case 0: {
                PresetOption item = (PresetOption) this.items.get(position);
                View view = holder.itemView;
                TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                TextView tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
                TextView tvBadge = (TextView) view.findViewById(R.id.tvBadge);
                ImageView ivSelected = (ImageView) view.findViewById(R.id.ivSelected);
                tvLabel.setText(item.label);
                // The subtitle and badge views may be missing from the layout, hence the null
                // checks. An empty or null text hides the view.
                if (tvSubtitle != null) {
                    if (!TextUtils.isEmpty(item.subtitle)) {
                        tvSubtitle.setText(item.subtitle);
                        tvSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        tvSubtitle.setVisibility(View.GONE);
                    }
                }
                if (tvBadge != null) {
                    if (!TextUtils.isEmpty(item.badge)) {
                        tvBadge.setText(item.badge);
                        tvBadge.setVisibility(View.VISIBLE);
                    } else {
                        tvBadge.setVisibility(View.GONE);
                    }
                }
                int[] selection = this.selectedIndex;
                // An index that matches no position, such as -1, leaves every row unselected.
                selected = position == selection[0];
                if (ivSelected != null) {
                    // 0 and 8 are View.VISIBLE and View.GONE.
                    ivSelected.setVisibility(selected ? 0 : 8);
                }
                view.setSelected(selected);
                // The last argument tells the focus listener which list variant it serves.
                view.setOnFocusChangeListener(new FocusSelectionListener(position, selection, 0));
                String query = this.query;
                DispatchTask dispatchTask = (DispatchTask) runnable;
                AppDialog appDialog = this.listener;
                SharedPreferences sharedPreferences = this.prefs;
                TextView textView = this.headerView;
                // What a click does is left to BufferProfileClickListener. It receives the item,
                // the shared selection, the query, the preferences, the header, the callback and
                // the dialog, plus mode 0.
                view.setOnClickListener(new BufferProfileClickListener(this, item, selection, position, query, sharedPreferences, textView, dispatchTask, appDialog, 0));
                return;
            }
            default: {
                PresetOption item2 = (PresetOption) this.items.get(position);
                View view2 = holder.itemView;
                TextView tvLabel2 = (TextView) view2.findViewById(R.id.tvLabel);
                TextView tvSubtitle2 = (TextView) view2.findViewById(R.id.tvSubtitle);
                TextView tvBadge2 = (TextView) view2.findViewById(R.id.tvBadge);
                ImageView ivSelected2 = (ImageView) view2.findViewById(R.id.ivSelected);
                ((VideoPlayerActivity_TV) this.activity).tintSelectionIcon(ivSelected2);
                // applyFontFamily is handed the subtitle and badge views even when the layout
                // lacks them.
                AppUtils.applyFontFamily(tvLabel2);
                AppUtils.applyFontFamily(tvSubtitle2);
                AppUtils.applyFontFamily(tvBadge2);
                tvLabel2.setText(item2.label);
                if (tvSubtitle2 != null) {
                    if (!TextUtils.isEmpty(item2.subtitle)) {
                        tvSubtitle2.setText(item2.subtitle);
                        tvSubtitle2.setVisibility(View.VISIBLE);
                    } else {
                        tvSubtitle2.setVisibility(View.GONE);
                    }
                }
                if (tvBadge2 != null) {
                    if (!TextUtils.isEmpty(item2.badge)) {
                        tvBadge2.setText(item2.badge);
                        tvBadge2.setVisibility(View.VISIBLE);
                    } else {
                        tvBadge2.setVisibility(View.GONE);
                    }
                }
                int[] selection2 = this.selectedIndex;
                selected = position == selection2[0];
                if (ivSelected2 != null) {
                    ivSelected2.setVisibility(selected ? 0 : 8);
                }
                view2.setSelected(selected);
                // Mode 1 tells the focus listener that this is the TV variant.
                view2.setOnFocusChangeListener(new FocusSelectionListener(position, selection2, 1));
                String query2 = this.query;
                BackgroundTask backgroundTask = (BackgroundTask) runnable;
                AppDialog appDialog2 = this.listener;
                SharedPreferences sharedPreferences2 = this.prefs;
                TextView textView2 = this.headerView;
                // This is the same hand-off as kind 0, but with mode 1 and the BackgroundTask
                // callback.
                view2.setOnClickListener(new BufferProfileClickListener(this, item2, selection2, position, query2, sharedPreferences2, textView2, backgroundTask, appDialog2, 1));
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Both kinds count every item, so no rows are filtered out here.
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Always 0, because a single layout serves every row.
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }
}
