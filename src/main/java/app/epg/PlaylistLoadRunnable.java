/*
 * Runs one of two steps after an M3U playlist load, chosen by taskKind. Kind 0 builds and shows a
 * non-cancelable first-profile setup dialog on the loading activity, with a preset name, a
 * horizontal avatar picker and a confirm button. That button's listener receives the load task,
 * the playlist and the navigation flags. Any other kind gives the loaded playlist a default name
 * and opens the task's rename dialog. When the playlist is missing, it logs an error and schedules
 * navigation without one.
 */
package app.epg;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppDialog;
import app.dialog.AlertBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PlaylistLoadRunnable implements Runnable {
    public final M3uLoadTask loader;
    public final PlaylistEntity playlist;
    /**
     * Kind 0 unboxes this into a primitive, so for that kind it must not be null.
     */
    public final Boolean firstLoad;
    /**
     * Passed on as the refresh flag in both branches.
     */
    public final boolean showSetup;

    public final int taskKind;

    public PlaylistLoadRunnable(M3uLoadTask loader, PlaylistEntity playlist, Boolean firstLoad,
            boolean showSetup, int taskKind) {
        this.taskKind = taskKind;
        this.loader = loader;
        this.playlist = playlist;
        this.firstLoad = firstLoad;
        this.showSetup = showSetup;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0 -> {
                M3uLoadTask task = this.loader;

                PlaylistEntity playlistEntry = this.playlist;
                Boolean autoNavigateWhenReady = this.firstLoad;
                boolean isRefresh = this.showSetup;
                M3ULoadingActivity context = task.hostActivity;
                long userId = task.userId;
                boolean autoNavigate = autoNavigateWhenReady;
                // The cancelled flag is copied once, so the confirm listener sees its value at
                // dialog creation, not later changes.
                boolean cancelled = task.cancelled;
                AlertBuilder builder = new AlertBuilder(context);
                LayoutInflater inflater = context.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_first_user_setup, null);
                builder.setView(dialogView);

                TextInputEditText etName = dialogView.findViewById(R.id.etFirstProfileName);
                TextInputLayout tilName = dialogView.findViewById(R.id.tilFirstProfileName);
                RecyclerView rv = dialogView.findViewById(R.id.rvFirstAvatars);
                Button btnConfirm = dialogView.findViewById(R.id.btnConfirmFirstSetup);

                etName.setText(context.getString(R.string.btn_profil_principal));
                // The activity's selected tab is reset to 0 before the picker is built.
                context.selectedTab = 0;

                // Avatar drawables in display order. Copying them into an ArrayList gives the
                // adapter a resizable list, since Arrays.asList returns a fixed-size one.
                List<Integer> profilAvatarList = Arrays.asList(
                        R.drawable.profil7, R.drawable.profil8, R.drawable.profil9,
                        R.drawable.profil10, R.drawable.profil11, R.drawable.profil12,
                        R.drawable.profil13, R.drawable.profil14, R.drawable.profil15,
                        R.drawable.profil16, R.drawable.profil17, R.drawable.profil18,
                        R.drawable.profil20, R.drawable.profil21, R.drawable.profil22,
                        R.drawable.profil23, R.drawable.profil1, R.drawable.profil2,
                        R.drawable.profil3, R.drawable.profil4, R.drawable.profil5,
                        R.drawable.profil6);

                // The avatar adapter is kept in the activity's loadingState field and also set on
                // the picker below.
                context.loadingState = new PlaylistAdapter(
                        new ArrayList<>(profilAvatarList),
                        new M3uLoadingCallback(context, 3));
                rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                rv.setAdapter(context.loadingState);
                rv.setHasFixedSize(true);

                AppDialog dialog = builder.create();
                // The transparent background is applied only when the dialog has a window.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }

                btnConfirm.setOnClickListener(new PlaylistSaveClickListener(context, etName, tilName,
                        userId, dialog, task, playlistEntry, autoNavigate, cancelled, isRefresh));

                dialog.setOnShowListener(new DialogShowListener5(etName, 0));
                // Without cancelation by back-press or outside touch, the confirm button is the
                // way to close the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
            default -> {
                M3uLoadTask task = this.loader;

                PlaylistEntity finalUpdatedPlaylist = this.playlist;
                Boolean autoNavigateWhenReady = this.firstLoad;
                boolean isRefresh = this.showSetup;
                if (finalUpdatedPlaylist != null) {
                    String statusMessage = task.statusMessage;
                    // Example: a playlist with id 7 and status "Playlist loaded" or no status gets
                    // "Playlist 7"; any other status text becomes the name itself.
                    String defaultName = (statusMessage == null || statusMessage.startsWith("Playlist"))
                            ? ("Playlist " + finalUpdatedPlaylist.getPlaylistId())
                            : statusMessage;
                    finalUpdatedPlaylist.setName(defaultName);
                    // Unlike kind 0, this branch reads the task's cancelled flag at run time.
                    task.showRenameDialog(finalUpdatedPlaylist, autoNavigateWhenReady, task.cancelled, isRefresh);
                } else {
                    // Without a playlist there is nothing to rename, so navigation is scheduled
                    // directly with a null playlist and the stored id.
                    Log.e("LoadM3UTask",
                            "Impossible de récupérer la playlist (ID: " + task.playlistId
                                    + ") après chargement pour la nommer.");
                    task.scheduleNavigation(autoNavigateWhenReady, task.cancelled, null, task.playlistId,
                            isRefresh);
                }
            }
        }
    }
}
