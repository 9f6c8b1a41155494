/*
 * Renames the stored user and sets its avatar, then hands control to the UI thread. The database
 * lookup and update run on whichever thread runs this task. A DialogContinuation built with the
 * playlist-first constructor, and therefore in mode 1, is always posted afterwards.
 */
package app.onboarding.tasks;

import android.util.Log;

import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Met à jour l'utilisateur par défaut (nom + avatar) puis reprend le flux
 * d'intégration sur le thread UI.
 */
public final class DefaultUserUpdater implements Runnable {

    public final AppIntroActivity activity;
    public final long userId;
    public final String userName;
    public final String avatar;
    public final AppCompatDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean isNewPlaylist;
    public final boolean showSummary;
    /**
     * The last three flags fill DialogContinuation's fromSetup, replaceExisting and isUpdate
     * slots, in that order.
     */
    public final boolean forceNav;

    public DefaultUserUpdater(AppIntroActivity activity, long userId, String userName, String avatar,
                              AppCompatDialog dialog, PlaylistEntity playlist, boolean isNewPlaylist,
                              boolean showSummary, boolean forceNav) {
        this.activity = activity;
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
        this.dialog = dialog;
        this.playlist = playlist;
        this.isNewPlaylist = isNewPlaylist;
        this.showSummary = showSummary;
        this.forceNav = forceNav;
    }

    @Override
    public void run() {
        UserDao dao = activity.database.userDao();
        UserEntity user = dao.findById(userId);
        // A missing user skips the update, but the flow still continues below.
        if (user != null) {
            user.setName(userName);
            user.setAvatar(avatar);
            activity.database.userDao().updateUser(user);
            Log.i("AppIntroActivity", "Utilisateur par défaut (ID: " + userId
                    + ") mis à jour avec Nom: " + userName + ", Avatar: " + avatar);
        }
        // Posted even when no user was found, so the dialog is always dismissed and setup always
        // resumes.
        activity.runOnUiThread(new DialogContinuation(
                activity, dialog, playlist, isNewPlaylist, showSummary, forceNav));
    }
}
