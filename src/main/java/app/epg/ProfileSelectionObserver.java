/*
 * Reacts to LiveData values for the profile selection screen, with the type fixed at construction
 * deciding how each value is cast and applied to the activity. Values update the playlist
 * selector's list, enabled state and text, the profile adapter's current user and rows, or show
 * toasts. Some values end the screen by opening the intro, returning a result or opening the
 * startup screen. A non-empty playlist list opens a selection dialog, built as a standard
 * single-choice dialog when the activity has a window and otherwise from a custom RecyclerView
 * layout. Each instance must observe a LiveData whose value type matches its type code, or the
 * cast throws ClassCastException.
 */
package app.epg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.dialog.DialogClickHandler;
import app.util.AppUtils;
import obrafen.ui.DialogStyler;
import app.dialog.AlertBuilder;
import profile.ProfileAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer générique pour les événements de ProfileSelectionActivity
 */
public final class ProfileSelectionObserver implements Observer {
    
    public static final int TYPE_LOADING_STATE = 0;
    public static final int TYPE_CURRENT_USERID = 1;
    public static final int TYPE_EXPORT_FINISHED = 2;
    public static final int TYPE_PROFILES = 3;
    public static final int TYPE_STATUS_MESSAGE = 4;
    public static final int TYPE_PLAYLISTS = 5;
    public static final int TYPE_TOAST_MESSAGE = 6;
    public static final int TYPE_REFRESH_ACTIVE_PLAYLIST = 7;

    public final int type;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionObserver(ProfileSelectionActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onChanged(Object value) {
        switch (type) {
            case TYPE_LOADING_STATE:
                // A non-null list replaces pendingProfiles by reference, while null clears the
                // held list in place. Example: [] is stored and disables the selector at alpha
                // 0.5; [p1] enables it at 1.0.
                List availablePlaylists = (List) value;
                if (availablePlaylists != null) {
                    activity.pendingProfiles = availablePlaylists;
                    activity.activePlaylistSelector.setEnabled(!availablePlaylists.isEmpty());
                    activity.activePlaylistSelector.setAlpha(!availablePlaylists.isEmpty() ? 1.0f : 0.5f);
                } else {
                    activity.pendingProfiles.clear();
                    activity.activePlaylistSelector.setEnabled(false);
                    activity.activePlaylistSelector.setAlpha(0.5f);
                }
                break;
            case TYPE_EXPORT_FINISHED:
                Boolean loginFinished = (Boolean) value;
                // Only TRUE acts; null or FALSE is ignored. The intro is started with its welcome
                // slide skipped, and this screen finishes.
                if (Boolean.TRUE.equals(loginFinished)) {
                    Intent introIntent = new Intent(activity, AppIntroActivity.class);
                    introIntent.putExtra("skip_welcome_slide", true);
                    activity.startActivity(introIntent);
                    activity.finish();
                }
                break;
            case TYPE_CURRENT_USERID:
                Long uid = (Long) value;
                // Null and -1 both reset the adapter's current user to -1; in either case every
                // row is rebound through notifyDataSetChanged.
                if (uid != null && uid.longValue() != -1L) {
                    activity.profileAdapter.currentUserId = uid;
                    activity.profileAdapter.notifyDataSetChanged();
                } else {
                    activity.profileAdapter.currentUserId = -1L;
                    activity.profileAdapter.notifyDataSetChanged();
                }
                break;
                
            case TYPE_PROFILES:
                List profiles = (List) value;
                ProfileAdapter adapter = activity.profileAdapter;
                ArrayList currentProfiles = adapter.profiles;
                // Snapshot of the adapter's list taken before it is overwritten, so the diff
                // compares previous against new contents; null input diffs toward an empty list.
                ArrayList oldProfiles = new ArrayList<>(currentProfiles);
                ArrayList newProfiles = new ArrayList<>();
                if (profiles != null) {
                    newProfiles.addAll(profiles);
                }
                // The diff is computed before the adapter's list is replaced and dispatched
                // afterwards, so the notifications describe contents the adapter already holds;
                // the true argument enables move detection.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(oldProfiles, newProfiles, 1), true);
                currentProfiles.clear();
                currentProfiles.addAll(newProfiles);
                diffResult.dispatchUpdatesTo(adapter);
                
                // Synchroniser la sélection après la mise à jour
                activity.refreshSelectionState();
                
                if (profiles != null && !profiles.isEmpty()) {
                    // Posting defers the follow-up task to a later pass of the UI thread, after
                    // the diff updates have been dispatched, and it happens only when profiles
                    // exist.
                    activity.profilesRecyclerView.post(
                        new VideoPlayerPostTask(activity, profiles, 4)
                    );
                }
                break;
                
            case TYPE_STATUS_MESSAGE:
                Boolean isEmpty = (Boolean) value;
                // On TRUE, a caller waiting for a result receives RESULT_OK and the screen closes;
                // without a caller, the startup screen opens instead.
                if (isEmpty != null && isEmpty.booleanValue()) {
                    if (activity.getCallingActivity() != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        activity.openStartupScreen();
                    }
                }
                break;
                
            case TYPE_PLAYLISTS:
                List<PlaylistEntity> playlists = (List<PlaylistEntity>) value;
                // A null or empty list opens no dialog.
                if (playlists != null && !playlists.isEmpty()) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View viewa = inflater.inflate(R.layout.dialog_multiple_playlist_selection, null);
                    
                    RecyclerView recyclerView = viewa.findViewById(R.id.rvDialogPlaylists);
                    Button btnCancel = viewa.findViewById(R.id.btnDialogCancel);
                    TextView  dialogTitle = viewa.findViewById(R.id.tvDialogTitle);
                    
                    if (activity.getWindow() != null) {
                        // Préparer les items (noms des playlists)
                        CharSequence[] items = new CharSequence[playlists.size()];
                        for (int i = 0; i < playlists.size(); i++) {
                            PlaylistEntity playlist = playlists.get(i);
                            String name = playlist.getName();
                            
                            // Fallback si le nom est null ou vide
                            if (name == null || name.trim().isEmpty()) {
                                name = activity.getString(R.string.text_playlist_default, playlist.getPlaylistId());
                            } else {
                                name = name.trim();
                            }
                            
                            items[i] = name;
                        }
                        
                        // Utiliser AlertBuilder pour le dialogue playlist
                        AlertBuilder builder = DialogStyler.createBuilder(activity);
                        builder.setTitle(R.string.dialog_choisir_playlist_title);
                        // No item is preselected, and the handler receives the same list the
                        // labels were built from, in the same order.
                        builder.setSingleChoiceItems(items, -1, new DialogClickHandler(activity, playlists, 15));
                        
                        // Créer et afficher le dialogue
                        Dialog selectionDialog = DialogStyler.build(
                                builder.setNegativeButton(android.R.string.cancel, new ProfileSelectionDialogListener(activity, 0)),
                                null);
                        // Cancelling with BACK goes to its own listener, separate from the
                        // negative button's listener.
                        selectionDialog.setOnCancelListener(new CancelListener(activity, 0));
                        selectionDialog.show();

                    } else {
                        if (dialogTitle != null) {
                            dialogTitle.setText(activity.getString(R.string.dialog_choisir_playlist_title));
                        }
                        // === CRÉATION DE L'ADAPTATEUR ===
                        // Le listener récupère le dialogue via le holder une fois créé
                        final AppDialog[] dialogHolder = new AppDialog[1];
                        PlaylistChoiceAdapter dialogAdapter = 
                            new PlaylistChoiceAdapter(
                                    playlists,
                                    -1L,
                                    new PlaylistDialogItemListener(activity, dialogHolder),
                                    1);

                        StickyFocusLinearLayoutManager stickyLm = new StickyFocusLinearLayoutManager();
                        stickyLm.stickyEnabled = true;        // D-pad ↑ ↓ → viewport fixe
                        stickyLm.setEdgeCount(1);
                        stickyLm.setAnchorFraction(0.33f);
                        stickyLm.smoothScrollEnabled = true;
                        recyclerView.setLayoutManager(stickyLm);
                        recyclerView.setAdapter(dialogAdapter);

                        // === Construction de la boîte de dialogue Android ===
                        AlertBuilder dialogBuilder =
                                new AlertBuilder(activity, R.style.PlaylistSelectionDialogTheme);
                        dialogBuilder.setView(viewa); // on passe la vue custom
                        dialogBuilder.params.cancelable = true; // Permet de fermer avec BACK
                        final AppDialog mainDialog = dialogBuilder.create();
                        // Appliquer le style avant l'affichage
                        DialogStyler.applyStyle(mainDialog, null);
                        dialogHolder[0] = mainDialog;


                        // === BOUTON ANNULER ===
                        btnCancel.setOnClickListener(new ItemClickHandler(activity, mainDialog, 2));

                        // === GESTION DE L'ANNULATION ===
                        mainDialog.setOnCancelListener(new CancelListener(activity, 1));
                        recyclerView.post(new RecyclerPostRunnable(recyclerView,11));
                        // === AFFICHAGE FINAL ===
                        mainDialog.show();
                    }
                }
                break;
            case TYPE_TOAST_MESSAGE:
                String message = (String) value;
                // Null or empty messages show nothing; anything else is shown as a long custom
                // toast.
                if (message != null && !message.isEmpty()) {

                    Toast toast = AppUtils.makeCustomToast(activity,message, Toast.LENGTH_LONG);
                    toast.show();

                }
                break;
            case TYPE_REFRESH_ACTIVE_PLAYLIST:
            // Type 7 and any unknown type take this branch; a null name falls back to the
            // text_selectionner_une_playlist string.
            default:
                String activeName = (String) value;
                activity.activePlaylistSelector.setText(activeName != null ? activeName : activity.getString(R.string.text_selectionner_une_playlist));
                break;

        }
    }
}
