package app.async.callbacks;

import app.api.IptvApi;

import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BiConsumer;

/**
 * End of one playlist card's expiration lookup (ActionRunnable kind 14): the account's exp_date
 * (Unix seconds) becomes the card's date text and is kept for later calls; a failed lookup or one
 * without a date shows the card's fallback text and blocks new lookups for ten minutes.
 */
public final class PlaylistLoadCallback implements BiConsumer<JSONObject, Throwable> {
    private final PlaylistManagementViewModel viewModel;
    private final PlaylistCacheEntry entry;
    private final long playlistId;
    private final IptvApi client;

    public PlaylistLoadCallback(PlaylistManagementViewModel viewModel, PlaylistCacheEntry entry, long playlistId, IptvApi client) {
        this.viewModel = viewModel;
        this.entry = entry;
        this.playlistId = playlistId;
        this.client = client;
    }

    @Override
    public void accept(JSONObject info, Throwable error) {
        String text = null;
        try {
            if (error == null && info != null && info.has("user_info")) {
                String exp = info.getJSONObject("user_info").optString("exp_date", "");
                if (!exp.isEmpty() && !"null".equals(exp)) {
                    text = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                            .format(new Date(Long.parseLong(exp) * 1000L));
                }
            }
        } catch (Exception ignored) {
            text = null;
        }
        if (text != null) {
            viewModel.resolvedUrls.put(playlistId, text);
            viewModel.retryUntil.remove(playlistId);
        } else {
            viewModel.retryUntil.put(playlistId, System.currentTimeMillis() + 10 * 60 * 1000L);
            text = entry.fallbackUrl;
        }
        viewModel.inFlightIds.remove(playlistId);
        client.shutdown();
        viewModel.updatePlaylistState(text, entry.active, playlistId);
    }
}
