package app.iptv;

import android.content.Context;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.CallbackRouter;

/**
 * ExoPlayer data-source and media-source factories for the player activity,
 * created on demand.
 */
public final class DataSourceFactories {

    /** Application context of the owning activity, or the activity itself when it has none. */
    public final Context appContext;

    public DefaultDataSource.Factory dataSourceFactory;
    public DefaultHttpDataSource.Factory httpFactory;
    public HlsMediaSource.Factory hlsFactory;

    /**
     * Prefers the application context so the factories do not keep the activity alive.
     */
    public DataSourceFactories(VideoPlayerActivity_TV activity) {
        Context ctx = activity.getApplicationContext();
        this.appContext = ctx != null ? ctx : activity;
    }

    /** {@code DefaultHttpDataSource.Factory} with cross-protocol redirects, timeouts and the CallbackRouter UA. */
    public final DefaultHttpDataSource.Factory getHttpDataSourceFactory() {
        // Created once and reused; later changes to the user agent do not reach an existing
        // factory.
        if (httpFactory == null) {
            httpFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15000)
                    .setReadTimeoutMs(30000)
                    .setUserAgent(CallbackRouter.getInstance(appContext).getUserAgent())
                    .setKeepPostFor302Redirects(true);
        }
        return httpFactory;
    }

    public DefaultMediaSourceFactory mediaSourceFactory;
    public IptvLoadErrorPolicy loadErrorPolicy;
}
