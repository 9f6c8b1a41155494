/*
 * Observer attached by PlaylistGeneralFragment; the mode fixes both the type of the observed value
 * and what the fragment does with it. Mode 2 receives a playlist entity and checks its server
 * credentials. Mode 1 receives a string that only triggers a subscription-type refresh. Mode 0
 * passes a Boolean to onSubscriptionChanged. Any other mode receives a playlist entity whose name
 * and id refresh the subtitle and the static stats cache.
 */
package app.epg;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.api.IptvApi;

import java.util.concurrent.RejectedExecutionException;

/**
 * Observer used by PlaylistGeneralFragment; the mode selects which value is observed and how it
 * updates the fragment.
 */
public final class PlaylistObserver implements Observer {
    public final int mode;
    public final PlaylistGeneralFragment fragment;

    public PlaylistObserver(PlaylistGeneralFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (mode) {
            case 2: {
                PlaylistGeneralFragment fragment = this.fragment;
                PlaylistEntity cursor = (PlaylistEntity) o;
                // A null playlist is shown as not configured, in red (#F44336), on both the server
                // status and the auth status view.
                if (cursor == null) {
                    fragment.setServerStatus(fragment.getString(R.string.text_non_configure), "#F44336");
                    fragment.authStatusView.setText(fragment.getString(R.string.text_non_configure));
                } else {
                    String server = cursor.getServerUrl();
                    String user = cursor.getUsername();
                    String password = cursor.getPassword();
                    // A null or empty server, user or password also counts as not configured, and
                    // no request is made.
                    if (server == null || server.isEmpty() || user == null || user.isEmpty() || password == null || password.isEmpty()) {
                        fragment.setServerStatus(fragment.getString(R.string.text_non_configure), "#F44336");
                        fragment.authStatusView.setText(fragment.getString(R.string.text_non_configure));
                    } else {
                        // A new IptvApi is built on every change and handed to
                        // PlaylistInfoRunnable mode 0, so the request runs on the fragment's
                        // executor rather than in this callback.
                        IptvApi api = new IptvApi(server, user, password);
                        try {
                            fragment.executor.execute(new PlaylistInfoRunnable(fragment, api, 0));
                        } catch (RejectedExecutionException e) {
                            fragment.setServerStatus(fragment.getString(R.string.text_erreur), "#F44336");
                            fragment.authStatusView.setText(fragment.getString(R.string.text_echec));
                        }
                    }
                }
                break;
            }
            case 1: {
                PlaylistGeneralFragment fragment = this.fragment;
                String value = (String) o;
                // The observed string itself is unused. The premium status is read from
                // subscriptionManager, and a null value reaches updateSubscriptionType as a null
                // Boolean.
                fragment.updateSubscriptionType((Boolean) fragment.subscriptionManager.premiumStatus.getValue());
                break;
            }
            case 0: {
                PlaylistGeneralFragment fragment = this.fragment;
                Boolean map = (Boolean) o;
                fragment.onSubscriptionChanged(map);
                break;
            }
            default: {
                PlaylistGeneralFragment fragment = this.fragment;
                PlaylistEntity entity = (PlaylistEntity) o;
                String nameRaw = entity != null ? entity.getName() : null;
                String trimmed = nameRaw != null ? nameRaw.trim() : null;
                // A null name, or one that is blank after trimming, becomes a null subtitle.
                fragment.playlistSubText = (trimmed == null || trimmed.isEmpty()) ? null : trimmed;
                fragment.refreshPlaylistInfo();

                // A null entity maps to playlist id -1.
                long newPlaylistId = entity != null ? entity.getPlaylistId() : -1;

                // The stats cache is held in static fields, so it outlives this fragment instance.
                // Example: switching from playlist 5 to 7 clears the cache and refetches, but a
                // repeated 7 does nothing. A null entity when cachedStatsKeyB is already -1 also
                // does nothing.
                if (newPlaylistId != PlaylistGeneralFragment.cachedStatsKeyB) {
                    PlaylistGeneralFragment.cachedFilmsCount = -1;
                    PlaylistGeneralFragment.cachedSeriesCount = -1;
                    PlaylistGeneralFragment.cachedChannelsCount = -1;
                    PlaylistGeneralFragment.cachedEpgCount = -1;
                    PlaylistGeneralFragment.cachedStatsKeyA = -1;
                    // Both keys are reset to -1 along with the counts before fetchStats and
                    // loadStats run.
                    PlaylistGeneralFragment.cachedStatsKeyB = -1;

                    fragment.fetchStats();
                    fragment.loadStats();
                }
                break;
            }
        }
    }
}
