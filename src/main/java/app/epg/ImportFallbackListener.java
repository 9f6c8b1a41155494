package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

/** "No, continue as M3U": the URL that looked like an Xtream server is loaded as a plain M3U. */
public final class ImportFallbackListener implements DialogInterface.OnClickListener {
    public final M3ULoadingActivity host;
    public final String url;
    public final String playlistName;
    public final long userId;

    public ImportFallbackListener(M3ULoadingActivity host, String url, String playlistName, long userId) {
        this.host = host;
        this.url = url;
        this.playlistName = playlistName;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.startLoading(url, playlistName, host.getString(R.string.text_m3u_type), null, null, null, userId);
    }
}
