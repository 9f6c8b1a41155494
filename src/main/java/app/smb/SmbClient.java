package app.smb;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;

/**
 * The series side of a streaming M3U parse (name kept from the parser's code): the series and the
 * episodes handed over while the playlist is read.
 */
public final class SmbClient {
    public final ArrayList<SerieEntity> seriesList = new ArrayList<>();
    public final ArrayList<EpisodeEntity> episodeList = new ArrayList<>();
}
