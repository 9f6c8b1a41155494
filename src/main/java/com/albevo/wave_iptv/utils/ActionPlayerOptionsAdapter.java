/*
 * Builds the rows of a player chooser list: row 0 runs a supplied Runnable, and each later row
 * launches one external video app for a stored Uri. Both click paths dismiss the dialog found in
 * slot 0 of the shared array at click time, and skip it when that slot is still null. The row
 * count comes from labels, while binding reads externalTargets at position minus one, so labels is
 * expected to hold exactly one entry more than externalTargets.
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

class ActionPlayerOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Activity activity;
    final Runnable internalAction;
    /**
     * A one-element array shared with the creator, so the dialog can be stored after this adapter
     * is built; handlers read slot 0 only when a row is clicked.
     */
    final AlertDialog[] dialogHolder;
    /**
     * Raw list whose entries are cast to ResolveInfo during binding.
     */
    final List externalTargets;
    final PackageManager pm;
    final Uri uri;
    final List labels;

    public ActionPlayerOptionsAdapter(Activity activity, Runnable internalAction, AlertDialog[] dialogHolder, List externalTargets, PackageManager pm, Uri uri, List labels) {
        this.activity = activity;
        this.internalAction = internalAction;
        this.dialogHolder = dialogHolder;
        this.externalTargets = externalTargets;
        this.pm = pm;
        this.uri = uri;
        this.labels = labels;
    }

    /**
     * Runs the action before dismissing, so the action executes while the dialog is still showing.
     */
    private static void runInternalAndDismiss(Runnable internalAction, AlertDialog[] holder, View ignored) {
        internalAction.run();
        if (holder[0] != null) holder[0].dismiss();
    }

    private static void launchExternalPlayerFromDialog(Uri uri, ResolveInfo ri, Activity activity, AlertDialog[] holder, View ignored) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (uri != null) {
            i.setDataAndType(uri, "video/*");
        } else {
            i.setType("video/*");
        }
        // Setting the package sends the intent only to the app on the clicked row, with no system
        // chooser.
        i.setPackage(ri.activityInfo.packageName);
        activity.startActivity(i);
        if (holder[0] != null) holder[0].dismiss();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        View iv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_option, parent, false);
        // Empty anonymous subclass, needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(iv) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        View itemView = h.itemView;
        ImageView icon = itemView.findViewById(R.id.ivPlayerIcon);
        TextView label = itemView.findViewById(R.id.tvPlayerLabel);
        TextView badge = itemView.findViewById(R.id.tvBadge);

        if (position == 0) {
            label.setText(activity.getString(R.string.player_wave_internal_recommended));
            badge.setVisibility(View.VISIBLE);
            try {
                Drawable appIcon = activity.getPackageManager().getApplicationIcon(activity.getPackageName());
                icon.setImageDrawable(appIcon);
            } catch (Exception e) {
                icon.setImageResource(R.drawable.programguide_icon_placeholder);
            }
            itemView.setOnClickListener(v -> runInternalAndDismiss(internalAction, dialogHolder, v));
        } else {
            // Shifts past the internal row, e.g. position 3 maps to ext 2, the third external
            // target; positions outside the list leave the row's views as they were.
            int ext = position - 1;
            if (ext >= 0 && ext < externalTargets.size()) {
                ResolveInfo ri = (ResolveInfo) externalTargets.get(ext);
                label.setText(ri.loadLabel(pm));
                badge.setVisibility(View.GONE);
                try {
                    icon.setImageDrawable(ri.loadIcon(pm));
                } catch (Exception e) {
                    icon.setImageResource(R.drawable.programguide_icon_placeholder);
                }
                itemView.setOnClickListener(v -> launchExternalPlayerFromDialog(uri, ri, activity, dialogHolder, v));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Sized from labels rather than externalTargets, which keeps the internal row in the
        // count.
        return labels.size();
    }
}
