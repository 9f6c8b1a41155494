/*
 * Comparator with two orderings selected by kind. Kind 0 hands the comparison to
 * FilmsActivity.compareByUpdatedAt, passing sortKey as a HashMap. Any other kind ranks FilmEntity
 * search results: higher filmScore for the query and locale first, then longer duration, then
 * normalized name ascending, then id as text ascending. The meaning of context and sortKey changes
 * with kind: an activity and a map for kind 0, or a query string and a locale string for the
 * others.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.util.SearchOptimizer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

public final class FilmComparator implements Comparator
{

    public final int kind;
    public final Object context;
    public final Serializable sortKey;

    public FilmComparator(Object context, Serializable sortKey, int kind)
    {
        this.kind = kind;
        this.context = context;
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        final Serializable key = sortKey;
        final Object owner = context;
        switch (kind)
        {
            case 0:
            {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                FilmsActivity activity = (FilmsActivity) owner;
                return FilmsActivity.compareByUpdatedAt(obj, obj1, false, (HashMap) key);
            }
            default:
            {
                FilmEntity a = (FilmEntity) obj;
                FilmEntity b = (FilmEntity) obj1;
                String query = (String) owner;
                String locale = (String) key;

                int scoreA = SearchOptimizer.filmScore(a, query, locale);
                int scoreB = SearchOptimizer.filmScore(b, query, locale);
                // The arguments are swapped so that higher scores sort first. Scores a=7 and b=3
                // give Integer.compare(3, 7) = -1, which puts a before b.
                int result = Integer.compare(scoreB, scoreA);
                if (result == 0)
                {
                    // In the tie-breakers below, a null film counts as duration 0, an empty name
                    // and an empty id.
                    long durationA = a != null ? a.duration : 0L;
                    long durationB = b != null ? b.duration : 0L;
                    // The swapped order puts the longer film first, as with scores.
                    result = Long.compare(durationB, durationA);
                    if (result == 0)
                    {
                        String nameA = a != null ? a.name : "";
                        String nameB = b != null ? b.name : "";
                        result = SearchOptimizer.normalize(nameA).compareTo(SearchOptimizer.normalize(nameB));
                        if (result == 0)
                        {
                            String idA = a != null ? String.valueOf(a.id) : "";
                            String idB = b != null ? String.valueOf(b.id) : "";
                            // Ids compare as text, so id 10 sorts before id 9 because "1" < "9".
                            result = idA.compareTo(idB);
                        }
                    }
                }
                return result;
            }
        }
    }
}
