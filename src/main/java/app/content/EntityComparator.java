/*
 * Orders four kinds of records, chosen by kind: series, scored series, scored films and plain
 * films. Each branch first puts the record whose updatedAt or endTime equals currentId ahead of
 * the other, then applies its own tie-breakers.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Comparator;

// Entries whose id equals currentId sort ahead of all others.
public final class EntityComparator implements Comparator {
    /**
     * 0 casts to SerieEntity, 1 to ScoredSerie, 2 to ScoredFilm, and any other value to
     * FilmEntity; an element of another type throws ClassCastException.
     */
    public final int kind;
    /**
     * Compared for equality against updatedAt in the series branches and endTime in the film
     * branches, never against an id field.
     */
    public final long currentId;

    public EntityComparator(long currentId, int kind) {
        this.kind = kind;
        this.currentId = currentId;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        switch (this.kind) {
            case 0:
                SerieEntity a = (SerieEntity) obj1;
                SerieEntity b = (SerieEntity) obj2;
                long au = a.updatedAt;
                long id = this.currentId;
                boolean aCurrent = (au == id);
                boolean bCurrent = (b.updatedAt == id);
                // Example: currentId 5, a.updatedAt 5, b.updatedAt 3 gives aCurrent true and
                // bCurrent false, so -1 and a sorts first. When both or neither match, ascending
                // updatedAt decides, then localId.
                if (aCurrent != bCurrent) {
                    return bCurrent ? 1 : -1;
                }
                int c = Long.compare(au, b.updatedAt);
                return c != 0 ? c : Integer.compare(a.localId, b.localId);
                
            case 1:
                ScoredSerie sa = (ScoredSerie) obj1;
                ScoredSerie sb = (ScoredSerie) obj2;
                long aSeUpdated = sa.serie.updatedAt;
                long aId = this.currentId;
                boolean aCurrentScored = (aSeUpdated == aId);
                boolean bCurrentScored = (sb.serie.updatedAt == aId);
                if (aCurrentScored != bCurrentScored) {
                    return bCurrentScored ? 1 : -1;
                }
                // Arguments are swapped so higher scores sort first: scores 8 and 3 give
                // Integer.compare(3, 8) = -1. Equal scores fall to a trimmed, case-insensitive
                // title compare, then ascending updatedAt.
                int scoreCompare = (sa.score != sb.score) ? Integer.compare(sb.score, sa.score) : 0;
                if (scoreCompare == 0) {
                    scoreCompare = SearchHelper.trimOrEmpty(SearchHelper.titleOf(sa.serie)).compareToIgnoreCase(
                        SearchHelper.trimOrEmpty(SearchHelper.titleOf(sb.serie)));
                }
                return (scoreCompare != 0) ? scoreCompare : Long.compare(sa.serie.updatedAt, sb.serie.updatedAt);
                
            case 2:
                ScoredFilm fa = (ScoredFilm) obj1;
                ScoredFilm fb = (ScoredFilm) obj2;
                long endA = fa.film.endTime;
                long endB = this.currentId;
                boolean filmACurrent = (endA == endB);
                boolean filmBCurrent = (fb.film.endTime == endB);
                if (filmACurrent != filmBCurrent) {
                    return filmBCurrent ? 1 : -1;
                }
                // Same scheme as scored series, using the film name and endTime.
                int filmScore = (fa.score != fb.score) ? Integer.compare(fb.score, fa.score) : 0;
                if (filmScore == 0) {
                    filmScore = SearchHelper.trimOrEmpty(fa.film.name).compareToIgnoreCase(
                        SearchHelper.trimOrEmpty(fb.film.name));
                }
                return (filmScore != 0) ? filmScore : Long.compare(fa.film.endTime, fb.film.endTime);
                
            default:
                FilmEntity fe1 = (FilmEntity) obj1;
                FilmEntity fe2 = (FilmEntity) obj2;
                long feU1 = fe1.endTime;
                long feId = this.currentId;
                boolean feCurrent1 = (feU1 == feId);
                boolean feCurrent2 = (fe2.endTime == feId);
                if (feCurrent1 != feCurrent2) {
                    return feCurrent2 ? 1 : -1;
                }
                int feC = Long.compare(feU1, fe2.endTime);
                return feC != 0 ? feC : Integer.compare(fe1.id, fe2.id);
        }
    }
}
