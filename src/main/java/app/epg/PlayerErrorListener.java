package app.epg;

import android.util.Log;

import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Listener d'erreur de lecture Media3 pour VideoPlayerActivity.
 *
 * Gère plusieurs types d'erreurs :
 * - Erreurs SSL : fallback automatique HTTPS → HTTP
 * - ParserException HLS : retour à l'URL originale
 * - Erreurs vidéo/décodeur : déléguées à VideoPlayerActivity
 * - Erreurs audio : journalisées, sans fallback
 * - Autres erreurs : traitées sur le thread UI
 */
public final class PlayerErrorListener implements Player.Listener {

    public final VideoPlayerActivity activity;

    public PlayerErrorListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (activity.finishing || activity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }

        Log.e("VideoPlayerActivity", "Erreur de lecture: " + error.getMessage());

        String errorMessage = error.getMessage();
        Throwable rootCause = VideoPlayerActivity.getRootCause(error);

        Log.d("VideoPlayerActivity", "DEBUG SSL - Error message: " + errorMessage);
        Log.d("VideoPlayerActivity", "DEBUG SSL - Root cause type: " + rootCause.getClass().getSimpleName());

        // Voir si c'est une erreur SSL (inclut les certificats non-approuvés/auto-signés)
        boolean isSSLError = rootCause instanceof javax.net.ssl.SSLHandshakeException ||
            rootCause instanceof java.security.cert.CertPathValidatorException ||
            (errorMessage != null && errorMessage.contains("SSLHandshakeException")) ||
            (errorMessage != null && errorMessage.contains("CertPathValidatorException")) ||
            (errorMessage != null && errorMessage.contains("Trust anchor for certification path not found"));

        Log.d("VideoPlayerActivity", "DEBUG SSL - isSSLError: " + isSSLError);
        if (isSSLError) {
            String originalUrl = activity.getIntent().getStringExtra("videoUrl");
            if (originalUrl != null && originalUrl.startsWith("https://")) {
                String httpUrl = originalUrl.replace("https://", "http://");

                Log.w("VideoPlayerActivity", "Erreur SSL détectée, tentative fallback HTTP: " +
                    httpUrl.substring(0, Math.min(50, httpUrl.length())) + "...");

                activity.runOnUiThread(new PlayerUrlTask(this, httpUrl, 0));
                return;
            }
        }

        // Si ParserException sur fichier M3U8 (HLS), réessayer avec l'URL originale
        if (rootCause instanceof ParserException) {
            if (activity.hlsFallbackEnabled && activity.currentVideoUrl != null) {
                Log.w("VideoPlayerActivity", "[HLS-FALLBACK] ParserException sur M3U8 - retour à l'URL originale MKV");
                String originalUrl2 = activity.currentVideoUrl;
                activity.currentVideoUrl = null; // Empêcher boucle infinie
                activity.runOnUiThread(new PlayerUrlTask(this, originalUrl2, 1));
                return;
            }
        }

        // Gestion spécifique de l'erreur setDataSourceCallback (0x80000000)
        if (error.getCause() != null && error.getCause().getMessage() != null &&
                error.getCause().getMessage().contains("setDataSourceCallback failed")) {
            Log.e("VideoPlayerActivity", "Erreur setDataSourceCallback (0x80000000) - URL probablement invalide ou inaccessible");
            activity.runOnUiThread(new PlaybackErrorRunnable(this, 0));
            return;
        }

        // Gestion spécifique des erreurs vidéo/décodeurs
        if (VideoPlayerActivity.handleVideoPlaybackError(activity, error)) {
            return;
        }

        // Gestion spécifique des erreurs audio (pas de fallback vidéo)
        if (error.getCause() instanceof androidx.media3.exoplayer.audio.AudioSink.InitializationException ||
                error.getMessage().contains("AudioTrack") ||
                error.getMessage().contains("AudioSink")) {
            Log.e("VideoPlayerActivity", "Erreur audio critique détectée: " + error.getMessage());
            Log.e("VideoPlayerActivity",
                    "Cause: " + (error.getCause() != null ? error.getCause().getMessage() : "Inconnue"));

            // Pas de fallback vidéo pour les erreurs audio
            return;
        }

        // Autres erreurs
        activity.runOnUiThread(new PlaybackErrorRunnable(this, 1));
    }
}
