/*
 * Click handler for a playlist-naming dialog with two modes picked by the constructor: variant 0
 * has an M3uLoadTask host and variant 1 has an AppIntroActivity host. Both read the trimmed text
 * of the edit field, fall back to a default name formatted with the playlist id when the text is
 * empty, and pass the name and three flags to a background task. Variant 0 dismisses the dialog
 * itself and always queues a PlaylistSaveTask on the host's executor. Variant 1 does not dismiss
 * the dialog here, passes it only to the renamer, and chooses between two task types.
 */
package app.epg;

import android.view.View;
import android.widget.EditText;

import app.dialog.AppDialog;
import app.onboarding.tasks.PlaylistRenamer;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

public final class PlaylistNameClickListener implements View.OnClickListener {
    public final int variant;
    public final PlaylistEntity playlist;
    /**
     * Holds either an M3uLoadTask (variant 0) or an AppIntroActivity (variant 1); onClick casts it
     * according to the variant.
     */
    public final Object host;
    public final AppDialog dialog;
    public final EditText editText;
    /**
     * The three flags are passed through unchanged, and in the same order, to whichever task runs.
     */
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;

    public PlaylistNameClickListener(M3uLoadTask m3uLoadTask, AppDialog appDialog, EditText editText, PlaylistEntity playlistEntity, boolean z2, boolean z10, boolean z11) {
        this.variant = 0;
        this.host = m3uLoadTask;
        this.dialog = appDialog;
        this.editText = editText;
        this.playlist = playlistEntity;
        this.firstFlag = z2;
        this.secondFlag = z10;
        this.thirdFlag = z11;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = this.editText;
        Object obj = this.host;
        switch (this.variant) {
            case 0:
                M3uLoadTask m3uLoadTask = (M3uLoadTask) obj;
                m3uLoadTask.getClass();
                // The dialog closes at once, before the save is queued, so it does not wait for
                // the executor to finish saving.
                this.dialog.dismiss();
                String trimmedText = AppHelpers.getTrimmedText(editText);
                boolean isEmpty = trimmedText.isEmpty();
                PlaylistEntity playlistEntity = this.playlist;
                // Example: an empty field for playlist id 7 gives the default-name string
                // formatted with 7.
                if (isEmpty) {
                    Object[] objArr = {Long.valueOf(playlistEntity.getPlaylistId())};
                    trimmedText = m3uLoadTask.context.getString(R.string.text_ma_playlist_default, objArr);
                }
                m3uLoadTask.executor.execute(new PlaylistSaveTask(m3uLoadTask, playlistEntity, trimmedText, this.firstFlag, this.secondFlag, this.thirdFlag));
                return;
            default:
                AppIntroActivity appIntroActivity = (AppIntroActivity) obj;
                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                appIntroActivity.getClass();
                String trimmedText2 = AppHelpers.getTrimmedText(editText);
                boolean isEmpty2 = trimmedText2.isEmpty();
                PlaylistEntity playlistEntity2 = this.playlist;
                boolean z2 = this.secondFlag;
                boolean z10 = this.thirdFlag;
                boolean z11 = this.firstFlag;
                // A non-empty name goes to PlaylistRenamer. An empty one goes to
                // PlaylistActionTask with the id-based default name, so the two paths use
                // different tasks.
                if (!isEmpty2) {
                    appIntroActivity.runOnExecutor(new PlaylistRenamer(appIntroActivity, playlistEntity2, trimmedText2, this.dialog, z11, z2, z10));
                    return;
                } else {
                    appIntroActivity.runOnExecutor(new PlaylistActionTask(appIntroActivity, playlistEntity2, appIntroActivity.getString(R.string.text_ma_playlist_default, Long.valueOf(playlistEntity2.getPlaylistId())), z11, z2, z10));
                    return;
                }
        }
    }

    /**
     * Variant-1 constructor. Its parameter order differs from the variant-0 constructor: the edit
     * text and playlist come before the dialog.
     */
    public PlaylistNameClickListener(AppIntroActivity appIntroActivity, EditText editText, PlaylistEntity playlistEntity, AppDialog appDialog, boolean z2, boolean z10, boolean z11) {
        this.variant = 1;
        this.host = appIntroActivity;
        this.editText = editText;
        this.playlist = playlistEntity;
        this.dialog = appDialog;
        this.firstFlag = z2;
        this.secondFlag = z10;
        this.thirdFlag = z11;
    }
}
