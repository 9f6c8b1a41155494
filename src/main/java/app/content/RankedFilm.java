/*
 * Pairs a film entity with an int position, both fixed at construction.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;

public final class RankedFilm {
    public final FilmEntity film;
    public final int position;

    public RankedFilm(FilmEntity entity, int rank) {
        this.film = entity;
        this.position = rank;
    }
}
