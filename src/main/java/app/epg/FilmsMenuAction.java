package app.epg;

import android.content.DialogInterface;
import android.widget.Toast;

import app.dialog.AlertBuilder;
import app.session.SessionManager;
import app.util.AppUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import obrafen.ui.DialogStyler;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu jobs of the films screen, chosen by kind. 28 is the toolbar playlist switcher: the user's
 * playlists are read in the background and offered in a single-choice dialog; picking one makes
 * it the active playlist, which the screen's playlist observer then reloads.
 */
public final class FilmsMenuAction implements Runnable {
    public final FilmsActivity activity;
    public final int kind;
    public final List<PlaylistEntity> playlists;

    public FilmsMenuAction(FilmsActivity activity, int kind) {
        this(activity, null, kind);
    }

    public FilmsMenuAction(FilmsActivity activity, List<PlaylistEntity> playlists, int kind) {
        this.activity = activity;
        this.playlists = playlists;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 28) {
            long userId = SessionManager.getInstance(activity).getActiveUserId();
            if (userId == -1L) return;
            activity.backgroundExecutor.execute(() -> {
                List<PlaylistEntity> found = new ArrayList<>();
                AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                if (db != null) {
                    for (Object p : db.playlistDao().listByUser(userId)) {
                        if (p != null && ((PlaylistEntity) p).getPlaylistId() > 0) found.add((PlaylistEntity) p);
                    }
                }
                activity.runOnUiThread(new FilmsMenuAction(activity, found, 29));
            });
        } else if (kind == 29) {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (playlists.isEmpty()) {
                AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur), Toast.LENGTH_SHORT).show();
                return;
            }
            SessionManager session = SessionManager.getInstance(activity);
            long activeId = session.getActivePlaylistId();
            CharSequence[] names = new CharSequence[playlists.size()];
            int checked = 0;
            for (int i = 0; i < playlists.size(); i++) {
                PlaylistEntity p = playlists.get(i);
                String name = p.getName();
                names[i] = (name == null || name.trim().isEmpty())
                        ? activity.getString(R.string.text_playlist_default, Long.valueOf(p.getPlaylistId()))
                        : name.trim();
                if (p.getPlaylistId() == activeId) checked = i;
            }
            AlertBuilder builder = DialogStyler.newBuilder(activity);
            builder.setTitle(R.string.dialog_choisir_playlist_title);
            builder.setSingleChoiceItems(names, checked, (DialogInterface dialog, int which) -> {
                dialog.dismiss();
                long chosen = playlists.get(which).getPlaylistId();
                if (session.getActivePlaylistId() != chosen) session.setActivePlaylistId(chosen);
            });
            DialogStyler.create(builder.setNegativeButton(android.R.string.cancel, null), null).show();
        }
    }
}
