/*
 * Backs a RecyclerView that lists header rows followed by one row per ResolveInfo in
 * resolvedActivities. Each app row shows the activity's label, its icon and a badge when it equals
 * currentPlayer. When askEachTime is true, position 0 becomes a fixed row whose badge shows while
 * no current player is set. Other positions map to list indices by subtracting headerCount. Every
 * bound row gets a click object built from the option listener and the shared dialogs array, and
 * app rows also pass their ResolveInfo. All rows use one layout wrapped in a PlainViewHolder.
 */
package app.util;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import app.epg.ClickDispatcher3;
import app.epg.PlainViewHolder;
import app.dialog.AppDialog;
import listeners.AskEachTimeClickListener;
import app.helpers.LayoutInflaterHelper;

import java.util.ArrayList;

public final class PlayerOptionAdapter extends RecyclerView.Adapter {
    public final boolean askEachTime;
    public final FragmentActivity activity;
    public final ComponentName currentPlayer;
    public final PlayerOptionListener listener;
    public final AppDialog[] dialogs;
    /**
     * Number of rows placed before the first app. getItemCount adds this to the list size, for
     * example 3 activities plus 1 header gives 4 rows.
     */
    public final int headerCount;
    public final ArrayList resolvedActivities;
    public final PackageManager packageManager;

    public PlayerOptionAdapter(boolean askEachTime, FragmentActivity activity, ComponentName currentPlayer, PlayerOptionListener listener, AppDialog[] dialogs, int headerCount, ArrayList resolvedActivities, PackageManager packageManager) {
        this.askEachTime = askEachTime;
        this.activity = activity;
        this.currentPlayer = currentPlayer;
        this.listener = listener;
        this.dialogs = dialogs;
        this.headerCount = headerCount;
        this.resolvedActivities = resolvedActivities;
        this.packageManager = packageManager;
    }

    @Override
    public int getItemCount() {
        return resolvedActivities.size() + headerCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        ImageView ivPlayerIcon = (itemView.findViewById(R.id.ivPlayerIcon));
        TextView tvPlayerLabel = (itemView.findViewById(R.id.tvPlayerLabel));
        TextView tvBadge = (itemView.findViewById(R.id.tvBadge));
        AppDialog[] playerSelectionDialog = this.dialogs;
        PlayerOptionListener playerOptionListener = this.listener;
        // Only position 0 gets the special row, and only when askEachTime is set. Any other
        // position below headerCount gives a negative appIndex and binds nothing.
        if (this.askEachTime && position == 0) {
            tvPlayerLabel.setText(this.activity.getString(R.string.prefs_external_player_ask_each_time));
            // The badge marks this row as the current choice when no explicit player is stored.
            tvBadge.setVisibility(this.currentPlayer == null ? View.VISIBLE : View.GONE);
            ivPlayerIcon.setImageResource(R.drawable.programguide_icon_placeholder);
            itemView.setOnClickListener(new AskEachTimeClickListener(
                    playerOptionListener,
                    playerSelectionDialog,
                    7
            ));
            return;
        }
        int appIndex = position - this.headerCount;
        if (appIndex >= 0) {
            ArrayList activities = this.resolvedActivities;
            // The index check keeps positions past the list end from reading outside
            // resolvedActivities.
            if (appIndex < activities.size()) {
                ResolveInfo info = (ResolveInfo) activities.get(appIndex);
                PackageManager pm = this.packageManager;
                tvPlayerLabel.setText(info.loadLabel(pm));
                // Any exception while loading the icon falls back to the placeholder drawable.
                try {
                    ivPlayerIcon.setImageDrawable(info.loadIcon(pm));
                } catch (Exception e) {
                    ivPlayerIcon.setImageResource(R.drawable.programguide_icon_placeholder);
                }
                // The badge requires both the package and the activity class to equal
                // currentPlayer, so two activities from the same package are told apart.
                tvBadge.setVisibility(
                        (this.currentPlayer != null && info.activityInfo != null
                                && this.currentPlayer.getPackageName().equals(info.activityInfo.packageName)
                                && this.currentPlayer.getClassName().equals(info.activityInfo.name)) ? View.VISIBLE : View.GONE
                );
                itemView.setOnClickListener(new ClickDispatcher3(
                        playerOptionListener,
                        info,
                        playerSelectionDialog,
                        16
                ));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same item layout.
        View view = LayoutInflaterHelper.inflate(parent, R.layout.item_player_option, parent, false);
        return new PlainViewHolder(view);
    }
}
