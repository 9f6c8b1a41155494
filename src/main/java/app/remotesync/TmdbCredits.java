package app.remotesync;

import app.api.TmdbCredit;
import java.util.List;

/** The cast and crew TMDB lists for one title. */
public final class TmdbCredits {
    public final List<TmdbCredit> cast;
    public final List<TmdbCredit> crew;

    public TmdbCredits(List<TmdbCredit> cast, List<TmdbCredit> crew) {
        this.cast = cast;
        this.crew = crew;
    }
}
