package app.epg;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

/**
 * UI step of the films screen's group load (FilmsLoadTask): kinds 8 (films) and 23 (series) run
 * when there is no active user or playlist; loading stops and the session error is shown.
 */
public final class FilmsUiTask implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsUiTask(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
            case 23:
                activity.isLoading = false;
                activity.hideLoadingIndicator();
                ToastUtils.showMessage(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                return;
            default:
                throw new IllegalStateException("FilmsUiTask kind " + kind);
        }
    }
}
