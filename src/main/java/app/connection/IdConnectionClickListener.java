/*
 * Submits the Xtream login form of the ID connection slide for any mode other than 0; mode 0 does
 * nothing. It reads the trimmed server URL, username and password and checks them in that order.
 * The first empty field gets an error and focus, so one click shows at most one error. When all
 * three are filled, the attempt is tracked and the onboarding activity connects with no EPG URL.
 */
package app.connection;

import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment;

public final class IdConnectionClickListener implements android.view.View.OnClickListener {
    public final int mode;

    public IdConnectionClickListener(IdConnectionFragment idConnectionFragment,
                                     int i) {
        this.mode = i;
        this.fragment = idConnectionFragment;
    }

    public final IdConnectionFragment fragment;

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                // This mode has no click action.
                return;
            default:
                IdConnectionFragment idConnectionFragment = this.fragment;
                java.lang.String serverUrl =
                        app.epg.AppHelpers.getTrimmedText(idConnectionFragment.serverUrlEditText);
                java.lang.String username =
                        app.epg.AppHelpers.getTrimmedText(idConnectionFragment.usernameEditText);
                java.lang.String password =
                        app.epg.AppHelpers.getTrimmedText(idConnectionFragment.passwordEditText);
                // The check order decides which field is flagged when several are empty; for
                // example, a blank server and a blank password mark only the server field.
                if (serverUrl.isEmpty()) {
                    idConnectionFragment.serverUrlEditText.setError(idConnectionFragment.getString(com.albevo.wave_iptv.R.string.error_server_url_required));
                    idConnectionFragment.serverUrlEditText.requestFocus();
                    return;
                } else if (username.isEmpty()) {
                    idConnectionFragment.usernameEditText.setError(idConnectionFragment.getString(com.albevo.wave_iptv.R.string.error_username_required));
                    idConnectionFragment.usernameEditText.requestFocus();
                    return;
                } else if (password.isEmpty()) {
                    idConnectionFragment.passwordEditText.setError(idConnectionFragment.getString(com.albevo.wave_iptv.R.string.error_password_required));
                    idConnectionFragment.passwordEditText.requestFocus();
                    return;
                } else {
                    // Submits only after the server, username and password are all non-empty once
                    // trimmed: the host onboarding connects with them.
                    idConnectionFragment.connectionHelper.trackConnectionAttempt("xtream");
                    // If the fragment is hosted by another activity, or is detached so that
                    // getActivity returns null, the instanceof test fails. The attempt has then
                    // been tracked but no connection is made.
                    if (idConnectionFragment.getActivity() instanceof com.albevo.wave_iptv.onboarding.AppIntroActivity) {
                        ((com.albevo.wave_iptv.onboarding.AppIntroActivity) idConnectionFragment.getActivity()).connectXtream(serverUrl, username, password, null, false);
                    }
                    return;
                }
        }
    }
}
