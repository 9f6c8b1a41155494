package com.albevo.wave_iptv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents a Wave-styled chooser dialog to select how to open a stream:
 * - Internal Wave player
 * - Or any external video player detected via PackageManager.
 *
 * Usage:
 *   PlayerChooser.show(activity, internalIntent, streamUrl); // pass a prepared internal intent
 *   PlayerChooser.show(activity, internalAction, streamUrl); // pass an internal action
 */
public final class PlayerChooser {

    public static void show(Activity activity, Intent internalIntent, String streamUrl) {
        // A null or empty URL skips the dialog: the internal intent starts directly, or nothing
        // happens when there is none.
        if (TextUtils.isEmpty(streamUrl)) {
            if (internalIntent != null) activity.startActivity(internalIntent);
            return;
        }

        Uri uri = Uri.parse(streamUrl);
        Intent baseVideo = new Intent(Intent.ACTION_VIEW);
        baseVideo.setDataAndType(uri, "video/*");

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> externalApps = pm.queryIntentActivities(baseVideo, 0);

        List<String> labels = new ArrayList<>();
        List<ResolveInfo> externalTargets = new ArrayList<>();

        // Internal option first (if provided)
        if (internalIntent != null) {
            // Added before the loop so index 0 is the internal row, matching the one-position
            // shift in IntentPlayerOptionsAdapter.
            labels.add(activity.getString(R.string.player_wave_internal_recommended));
        }

        // Each resolved app is appended to both lists in the same order, so target i sits at label
        // i, or at label i+1 when an internal row exists.
        for (ResolveInfo ri : externalApps) {
            labels.add(ri.loadLabel(pm).toString());
            externalTargets.add(ri);
        }

        // No internal option and no external player found.
        if (labels.isEmpty()) {
            if (internalIntent != null) activity.startActivity(internalIntent);
            else {
                // Let the system resolve the video intent directly
                Intent fallback = new Intent(Intent.ACTION_VIEW);
                // Hands the intent straight to the system without showing the custom dialog.
                fallback.setDataAndType(uri, "video/*");
                activity.startActivity(fallback);
            }
            return;
        }

        // Inflate styled dialog
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_player_chooser, null);
        TextView tvTitle = view.findViewById(R.id.tvChooserTitle);
        TextView tvSubtitle = view.findViewById(R.id.tvChooserSubtitle);
        RecyclerView recycler = view.findViewById(R.id.rvPlayers);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // Fixed size lets the list skip re-measuring itself when its contents change.
        recycler.setHasFixedSize(true);

        // An array so the adapter's click handlers can reach a dialog that is created only later.
        final AlertDialog[] holder = new AlertDialog[1];

        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
                new IntentPlayerOptionsAdapter(internalIntent, activity, holder, externalTargets, pm, uri, labels);

        recycler.setAdapter(adapter);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();

        // Filled before show, so any row clicked once the dialog is visible finds a non-null
        // dialog to dismiss.
        holder[0] = dialog;
        // After the dialog shows, ensure focus lands on RecyclerView first item
        dialog.setOnShowListener(di -> {
            try {
                if (dialog.getWindow() != null) {
                    // Full-width window with height fitted to content, and a transparent window
                    // background so only the inflated layout's own background shows.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                recycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                recycler.setFocusable(true);
                recycler.setFocusableInTouchMode(true);
                // Posted so it runs after the list's layout pass, when the view holder for
                // position 0 can exist.
                recycler.post(() -> focusFirstPlayer(adapter, recycler));
            } catch (Exception ignored) { }
        });

        dialog.show();
    }

    // Overloaded version that accepts an internal action instead of a prepared intent.
    public static void show(Activity activity, Runnable internalAction, String streamUrl) {
        // Parse the stream URL; on failure the chooser falls back to a type-only intent
        Uri uri = null;
        // Uri.parse throws on a null string; catching it leaves uri null, and the chooser falls
        // back to a type-only intent.
        try {
            uri = Uri.parse(streamUrl);
        } catch (Exception ignored) {}
        Intent baseVideo = new Intent(Intent.ACTION_VIEW);
        // Mirrors the data-or-type choice in ActionPlayerOptionsAdapter, so the listed apps are
        // the ones that accept the intent each row will send.
        if (uri != null) baseVideo.setDataAndType(uri, "video/*"); else baseVideo.setType("video/*");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> externalApps = pm.queryIntentActivities(baseVideo, 0);

        List<String> labels = new ArrayList<>();
        List<ResolveInfo> externalTargets = new ArrayList<>();

        // Internal first
        labels.add(activity.getString(R.string.player_wave_internal_recommended));
        // The internal label is always at index 0 here, matching the fixed position - 1 offset in
        // ActionPlayerOptionsAdapter.
        for (ResolveInfo ri : externalApps) {
            labels.add(ri.loadLabel(pm).toString());
            externalTargets.add(ri);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_player_chooser, null);
        RecyclerView recycler = view.findViewById(R.id.rvPlayers);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setHasFixedSize(true);

        final AlertDialog[] holder = new AlertDialog[1];

        // Unlike the Intent version there is no early return, so the dialog always shows with at
        // least the internal row.
        recycler.setAdapter(new ActionPlayerOptionsAdapter(activity, internalAction, holder, externalTargets, pm, uri, labels));

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        holder[0] = dialog;
        // Window setup matches the Intent version, but focus goes through focusFirstPlayerHolder,
        // which does not check the item count.
        dialog.setOnShowListener(di -> prepareChooserDialog(dialog, recycler, di));
        dialog.show();
    }

    private PlayerChooser() { /* util */ }

    private static void prepareChooserDialog(AlertDialog dialog, RecyclerView recycler, DialogInterface di) {
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            recycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            recycler.setFocusable(true);
            recycler.setFocusableInTouchMode(true);
            recycler.post(() -> focusFirstPlayerHolder(recycler));
        } catch (Exception ignored) { }
    }

    /**
     * If position 0 has no view holder yet, the method scrolls to it and posts focusFirstChild for
     * after the next layout; an empty adapter does nothing.
     */
    private static void focusFirstPlayer(RecyclerView.Adapter<?> adapter, RecyclerView recycler) {
        try {
            if (adapter.getItemCount() > 0) {
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    recycler.scrollToPosition(0);
                    recycler.post(() -> focusFirstChild(recycler));
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Unlike focusFirstPlayer, the fallback only scrolls and makes no second attempt to focus.
     */
    private static void focusFirstPlayerHolder(RecyclerView recycler) {
        try {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                holder.itemView.requestFocus();
            } else {
                recycler.scrollToPosition(0);
            }
        } catch (Exception ignored) { }
    }

    private static void focusFirstChild(RecyclerView recycler) {
        RecyclerView.LayoutManager lm = recycler.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            // findViewByPosition returns null when position 0 is not laid out, and then nothing
            // takes focus.
            View child = ((LinearLayoutManager) lm).findViewByPosition(0);
            if (child != null) child.requestFocus();
        }
    }
}
