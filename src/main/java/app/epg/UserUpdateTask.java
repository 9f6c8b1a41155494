/*
 * Updates the stored name and avatar of one user, then passes control back to the UI thread. The
 * lookup and update go through the activity's database. If the user exists, the saved values and
 * options go to a PlaylistActionTask so the playlist work can continue. If not, a DispatchTask
 * with code 15 is run with the same dialog and load task.
 */
package app.epg;

import android.util.Log;

import app.dialog.AppDialog;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

public final class UserUpdateTask implements Runnable {

    public final M3ULoadingActivity activity;

    public final long userId;

    public final String userName;

    public final String avatar;

    public final AppDialog dialog;

    public final M3uLoadTask loadTask;

    public final PlaylistEntity playlist;

    public final boolean firstOption;

    public final boolean secondOption;

    public final boolean thirdOption;

    public UserUpdateTask(M3ULoadingActivity activity, long userId, String userName, String avatar, AppDialog dialog, M3uLoadTask loadTask, PlaylistEntity playlist, boolean firstOption, boolean secondOption, boolean thirdOption) {
        this.activity = activity;
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
        this.dialog = dialog;
        this.loadTask = loadTask;
        this.playlist = playlist;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
    }

    @Override // java.lang.Runnable
    public final void run() {
        M3ULoadingActivity loadingActivity = this.activity;
        // A null result means no user has this id, and then the error branch below runs.
        UserEntity user = loadingActivity.database.userDao().findById(this.userId);
        AppDialog appDialog = this.dialog;
        M3uLoadTask m3uLoadTask = this.loadTask;
        if (user != null) {
            user.setName(this.userName);
            user.setAvatar(this.avatar);
            loadingActivity.database.userDao().updateUser(user);
            Log.i("FadeMove", "Utilisateur par défaut (ID: " + this.userId + ") mis à jour avec Nom: " + this.userName + ", Avatar: " + this.avatar);
            // The three option flags, the playlist, the dialog and the load task are passed on
            // unchanged. The return makes sure the error dispatch below does not also run.
            loadingActivity.runOnUiThread(new PlaylistActionTask(this.playlist, m3uLoadTask, appDialog, this.firstOption, this.secondOption, this.thirdOption));
            return;
        }
        Log.e("FadeMove", "Erreur: Impossible de trouver l'utilisateur par défaut (ID: " + this.userId + ") pour la mise à jour.");
        // Runs only when no user was found, and hands the same dialog and load task to
        // DispatchTask with action 15.
        loadingActivity.runOnUiThread(new DispatchTask(loadingActivity, appDialog, m3uLoadTask, 15));
    }
}
