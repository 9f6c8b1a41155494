/*
 * Pairs a series with the integer score it earned in a search, used to rank results.
 */
package app.content;

import com.albevo.wave_iptv.SerieEntity;

public final class ScoredSerie
{
    public final SerieEntity serie;
    public final int score;

    public ScoredSerie(SerieEntity serie, int score)
    {
        this.serie = serie;
        this.score = score;
    }
}
