/*
 * Immutable pair of a series entity and an integer match score, both fixed at construction.
 */
package app.content;

import com.albevo.wave_iptv.SerieEntity;

public final class SerieMatch
{
    public final SerieEntity serie;
    public final int score;

    public SerieMatch(SerieEntity serie, int score)
    {
        this.serie = serie;
        this.score = score;
    }
}
