package app.m3u;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;

import java.util.ArrayList;

import app.playlist.update.M3uPlaylistUpdater;
import com.albevo.wave_iptv.update.model.UpdateOptions;
import app.playlist.update.UpdateSession;
import app.smb.SmbClient;

/**
 * Receives the entities of a streaming M3U parse (the parser hands each one over as it is read)
 * and applies them to the database once the stream is done, through the updater's own pipeline.
 * The updater streams only when one of progressCallback, parsedCallback or smbClient is set; this
 * state sets none of them, so its updater parses into lists instead.
 */
public final class M3uParseState {
    public final M3uPlaylistUpdater updater;
    public final UpdateOptions options;
    public final UpdateSession session;

    public Object progressCallback;
    public Object parsedCallback;
    public Object smbClient;

    /** Series and episodes handed over by the parser. */
    public final SmbClient result = new SmbClient();
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    public final ArrayList<FilmEntity> films = new ArrayList<>();

    public M3uParseState(M3uPlaylistUpdater updater, UpdateOptions options, UpdateSession session) {
        this.updater = updater;
        this.options = options;
        this.session = session;
    }

    public void addChannel(ChaineTVEntity channel) {
        channels.add(channel);
    }

    public void addFilm(FilmEntity film) {
        films.add(film);
    }

    /** Applies everything received, as the non-streaming path applies a parsed result. */
    public boolean applyToDatabase() {
        M3uParseResult parsed = new M3uParseResult(
                new M3uEntry(channels, new ArrayList<>()),
                new M3uEntry(films, new ArrayList<>()),
                new M3uEntry(result.seriesList, new ArrayList<>()),
                new M3uEntry(result.episodeList, new ArrayList<>()),
                new ArrayList<>(),
                channels.size() + films.size() + result.seriesList.size() + result.episodeList.size());
        return updater.applyParsedContent(parsed, options, session);
    }
}
