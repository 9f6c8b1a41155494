package app.connection;

public final class UrlConnectionClickListener implements android.view.View.OnClickListener {
    public final int mode;

    public UrlConnectionClickListener(com.albevo.wave_iptv.onboarding.slides.UrlConnectionFragment urlConnectionFragment,
                                      int i) {
        this.mode = i;
        this.fragment = urlConnectionFragment;
    }

    public final com.albevo.wave_iptv.onboarding.slides.UrlConnectionFragment fragment;

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                // This mode has no click action.
                return;
            default:
                com.albevo.wave_iptv.onboarding.slides.UrlConnectionFragment urlConnectionFragment = this.fragment;
                java.lang.String trimmedText =
                        app.epg.AppHelpers.getTrimmedText(urlConnectionFragment.urlEditText);
                if (trimmedText.isEmpty()) {
                    urlConnectionFragment.urlEditText.setError(urlConnectionFragment.getString(com.albevo.wave_iptv.R.string.error_url_required));
                    urlConnectionFragment.urlEditText.requestFocus();
                } else if (!trimmedText.startsWith("http://") && !trimmedText.startsWith("https://")) {
                    urlConnectionFragment.urlEditText.setError(urlConnectionFragment.getString(com.albevo.wave_iptv.R.string.error_url_invalid_format));
                    urlConnectionFragment.urlEditText.requestFocus();
                } else {
                    // A URL without ".m3u" only gets a warning; it is still submitted below, to the
                    // host onboarding.
                    if (!trimmedText.toLowerCase().contains(".m3u")) {
                        // The lower-cased check also accepts ".M3U". The warning is set as the
                        // field error, yet the submit below still runs.
                        urlConnectionFragment.urlEditText.setError(urlConnectionFragment.getString(com.albevo.wave_iptv.R.string.warning_url_not_m3u));
                    }
                    urlConnectionFragment.connectionHelper.trackConnectionAttempt("url");
                    // Tracking has already happened, so a host that is not the onboarding activity
                    // records an attempt that submits nothing.
                    if (urlConnectionFragment.getActivity() instanceof com.albevo.wave_iptv.onboarding.AppIntroActivity) {
                        ((com.albevo.wave_iptv.onboarding.AppIntroActivity) urlConnectionFragment.getActivity()).processUrlConnection(trimmedText, null);
                    }
                }
                return;
        }
    }
}
