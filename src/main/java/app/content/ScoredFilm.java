/*
 * Pairs a film with the integer score it earned in a search, for ranking.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;

public final class ScoredFilm
{
    public final FilmEntity film;
    public final int score;

    public ScoredFilm(FilmEntity film, int score)
    {
        this.film = film;
        this.score = score;
    }
}
