/*
 * Builds chooser rows where an optional prepared Intent opens the internal player. When
 * internalIntent is non-null, row 0 starts it and every later row shifts down by one into
 * externalTargets; when it is null, each row maps directly to an external ResolveInfo. Every click
 * starts an activity and then dismisses the dialog held in slot 0 of the shared array.
 */
package com.albevo.wave_iptv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import java.util.List;

class IntentPlayerOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Intent internalIntent;
    final Activity activity;
    final AlertDialog[] dialogHolder;
    final List externalTargets;
    final PackageManager pm;
    final Uri uri;
    final List labels;

    public IntentPlayerOptionsAdapter(Intent intent, Activity activity, AlertDialog[] dialogHolder, List externalTargets, PackageManager pm, Uri uri, List labels) {
        this.internalIntent = intent;
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.externalTargets = externalTargets;
        this.pm = pm;
        this.uri = uri;
        this.labels = labels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        View iv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_option, parent, false);
        return new RecyclerView.ViewHolder(iv) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        View itemView = h.itemView;
        ImageView icon = itemView.findViewById(R.id.ivPlayerIcon);
        TextView label = itemView.findViewById(R.id.tvPlayerLabel);
        TextView badge = itemView.findViewById(R.id.tvBadge);

        // Internal first option (if provided)
        if (internalIntent != null && position == 0) {
            // Internal row: reuses the app's own icon and shows the badge, which external rows
            // hide.
            label.setText(activity.getString(R.string.player_wave_internal_recommended));
            badge.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(v -> {
                activity.startActivity(internalIntent);
                if (dialogHolder[0] != null) dialogHolder[0].dismiss();
            });
            try {
                Drawable appIcon = activity.getPackageManager().getApplicationIcon(activity.getPackageName());
                icon.setImageDrawable(appIcon);
            } catch (Exception e) {
                icon.setImageResource(R.drawable.programguide_icon_placeholder);
            }
            // Returning here is required, since falling through would read externalTargets at
            // position minus one, which is index -1 for row 0.
            return;
        }

        // External players
        int index = (internalIntent != null) ? position - 1 : position;
        // With an internal intent, position 2 reads index 1; without one, it reads index 2. No
        // bounds check is made, so labels must match externalTargets plus the optional internal
        // entry.
        ResolveInfo ri = (ResolveInfo) externalTargets.get(index);
        label.setText(ri.loadLabel(pm));
        badge.setVisibility(View.GONE);
        try {
            Drawable d = ri.loadIcon(pm);
            icon.setImageDrawable(d);
        } catch (Exception e) {
            icon.setImageResource(R.drawable.programguide_icon_placeholder);
        }
        // Captures this bind's ResolveInfo, so a recycled view gets a fresh listener for its new
        // row.
        itemView.setOnClickListener(v -> launchExternalPlayer(uri, ri, activity, dialogHolder, v));
    }

    @Override
    public int getItemCount() {
        // PlayerChooser.show builds labels with one entry per external target, plus one when an
        // internal intent exists.
        return labels.size();
    }

    private static void launchExternalPlayer(Uri uri, ResolveInfo ri, Activity activity, AlertDialog[] holder, View ignoredView) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Uses uri without a null check; show supplies it from Uri.parse of a non-empty URL.
        i.setDataAndType(uri, "video/*");
        i.setPackage(ri.activityInfo.packageName);
        activity.startActivity(i);
        if (holder[0] != null) holder[0].dismiss();
    }
}
