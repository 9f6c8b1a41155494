package callbacks;

import java.util.function.Consumer;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Receives the long URL a short link resolved to and, on the UI thread, closes the wait modal and
 * runs the URL connection again with it (and the EPG URL given with the short link).
 */
public final class ResolvedUrlConsumer implements Consumer<Object> {
    public final AppIntroActivity activity;
    public final String epgUrl;
    public final int kind;

    public ResolvedUrlConsumer(AppIntroActivity activity, String epgUrl, int kind) {
        this.activity = activity;
        this.epgUrl = epgUrl;
        this.kind = kind;
    }

    @Override
    public void accept(Object resolved) {
        activity.runOnUiThread(() -> {
            activity.hideLoadingModal();
            activity.processUrlConnection((String) resolved, epgUrl);
        });
    }
}
