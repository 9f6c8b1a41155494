/*
 * Runs one of the profile screen's actions, chosen by kind, against the ProfileSelectionActivity
 * it holds. Kind 0 opens playlist management and kind 2 calls the activity's exitApp. Kind 1 lets
 * the user pick among the activity's pending playlists with the active one preselected, or shows a
 * toast when there are none. Any other kind resolves a startup intent, falls back to the main
 * screen opened on the EPG, and passes both intents to an ActivityTask run on the UI thread. The
 * activity's fields are read when the runnable runs, not when it is built.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.DialogCancelListener;
import app.util.AppUtils;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.dialog.AlertBuilder;
import obrafen.ui.DialogStyler;

import java.util.Map;

public final class ProfileRunnable implements Runnable {
    public final int kind;
    public final ProfileSelectionActivity activity;

    public ProfileRunnable(ProfileSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent temp = null;
        ProfileSelectionActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int maxProfiles = ProfileSelectionActivity.MAX_PROFILES_SENTINEL;
                Intent intent = new Intent(activity, PlaylistManagementActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 1: {
                // A null list and an empty list both lead to the toast.
                boolean hasPlaylists = activity.pendingProfiles != null &&
                        !activity.pendingProfiles.isEmpty();
                if (hasPlaylists) {
                    ProfileSelectionActivity localActivity1 = activity;
                    View dialogView = LayoutInflater.from(localActivity1)
                            .inflate(R.layout.dialog_playlist_selection, (ViewGroup) null);
                    RecyclerView playlistRecyclerView = (RecyclerView)
                            dialogView.findViewById(R.id.rvDialogPlaylists);
                    View btnCancel = (Button) dialogView.findViewById(R.id.btnDialogCancel);
                    long currentPlaylistId = activity.profileStore.getActivePlaylistId();
                    // When a window is available the choice is a plain single-choice list. Without
                    // a window, a custom dialog with its own RecyclerView is built instead.
                    if (localActivity1.getWindow() != null) {
                        int actualSelectedIndex = 0;
                        // Titles follow the order of pendingProfiles, so a chosen index maps back
                        // to the same playlist.
                        CharSequence[] playlistTitles = new CharSequence[
                                (int) localActivity1.pendingProfiles.size()];

                        for (var index = 0; index < localActivity1.pendingProfiles.size(); index++) {
                            PlaylistEntity playlist = (PlaylistEntity)
                                    localActivity1.pendingProfiles.get(index);
                            long playlistId = playlist.getPlaylistId();
                            String playlistName = playlist.getName();

                            // A missing or blank name is replaced by the default title formatted
                            // with the playlist id.
                            String title = playlistName != null && !playlistName.trim().isEmpty()
                                    ? playlistName.trim()
                                    : localActivity1.getString(R.string.text_playlist_default, playlistId);

                            playlistTitles[index] = title;
                            // The last playlist whose id equals the active id sets the preselected
                            // row, or row 0 if none does. Example: ids 3, 7 and 9 with active id 7
                            // preselect index 1.
                            if (playlist.getPlaylistId() == currentPlaylistId) {
                                actualSelectedIndex = index;
                            }
                        }

                        AlertBuilder builder = DialogStyler.selectionBuilder(localActivity1);
                        builder.setTitle(R.string.dialog_choisir_playlist_title);
                        builder.setSingleChoiceItems(playlistTitles, actualSelectedIndex,
                                new ProfileSelectionDialogListener(localActivity1, 1));
                        // The cancel button has no listener, so it only closes the dialog.
                        DialogStyler.buildStyled(builder.setNegativeButton(android.R.string.cancel, null), null)
                                .show();
                    } else {
                        // The click listener is built before the dialog exists, so it gets this
                        // one-slot array, which is filled once create has run.
                        AlertDialog[] dialogHolder = new AlertDialog[1];
                        PlaylistChoiceAdapter adapter = new PlaylistChoiceAdapter(
                                localActivity1.pendingProfiles,
                                currentPlaylistId,
                                new MenuItemClickListener37(localActivity1, dialogHolder),
                                1
                        );
                        StickyFocusLinearLayoutManager layoutManager1 = new StickyFocusLinearLayoutManager();
                        layoutManager1.stickyEnabled = true;
                        layoutManager1.setEdgeCount(1);
                        layoutManager1.setAnchorFraction(0.33F);
                        layoutManager1.smoothScrollEnabled = true;
                        playlistRecyclerView.setLayoutManager(layoutManager1);
                        playlistRecyclerView.setAdapter(adapter);
                        int playlistsDialogTheme = R.style.PlaylistSelectionDialogTheme;
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(localActivity1, playlistsDialogTheme);
                        builder1.setView(dialogView);

                        Map styleCache = DialogStyler.styleCache;
                        AlertDialog dialog = builder1.create();
                        DialogStyler.applyStyle(dialog, null);
                        dialogHolder[0] = dialog;
                        btnCancel.setOnClickListener(new DialogCancelListener(dialog, 8));
                        // The task is posted instead of run directly, so it runs on a later pass
                        // of the view's queue, after the current code, including show, has
                        // finished.
                        playlistRecyclerView.post(new androidx.media3.exoplayer.video.k_2(localActivity1, currentPlaylistId, playlistRecyclerView, 7));
                        dialog.show();
                    }
                } else {
                    AppUtils.makeCustomToast(
                                    activity,
                                    activity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur),
                                    Toast.LENGTH_SHORT
                            )
                            .show();
                }
                break;
            }
            case 2:
                activity.exitApp();
                break;
            default: {
                int flag3 = ProfileSelectionActivity.MAX_PROFILES_SENTINEL;

                // Any exception while resolving the startup intent is logged and leaves temp null,
                // which selects the fallback below.
                try {
                    Context context = activity.getApplicationContext();
                    temp = AppUtils.buildStartupIntent(context);
                } catch (Exception e) {
                    String tag = "ProfileSelectionAct";
                    String message = "navigateToLivePlayerStartup: unable to resolve startup intent";
                    Log.e(tag, message, e);
                }

                Intent intent;
                if (temp != null) {
                    intent = temp;
                } else {
                    // The fallback opens MainActivity2 with navigateTo set to epg.
                    intent = new Intent(activity, MainActivity2.class);
                    String extraKey = "navigateTo";
                    intent.putExtra(extraKey, "epg");
                }

                // The task gets both the resolved intent, which may be null, and the intent that
                // is actually used.
                activity.runOnUiThread(new ActivityTask(activity, temp, intent, 20));
            }
        }
    }
}
