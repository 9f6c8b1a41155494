package app.content;

import java.util.Comparator;

import app.remotesync.EpgSource;
import app.util.SearchQuery;

/**
 * Comparator shared by several lists; kind picks the order. Kind 6: a playlist's EPG sources by
 * priority, lowest first (List.sort is stable, so equal priorities keep their order). Kind 11:
 * ranked search hits, best score first, then the newer date, then title, then the identity key.
 * TextCache's rankings: kind 2 matched series and kind 3 matched films, best score first; kind 4 a
 * title's search words, longest (most telling) first.
 */
public final class SortComparator implements Comparator<Object> {

    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 6:
                return Integer.compare(((EpgSource) a).priority, ((EpgSource) b).priority);
            case 11: {
                SearchQuery x = (SearchQuery) a;
                SearchQuery y = (SearchQuery) b;
                int byScore = Integer.compare(y.position, x.position);
                if (byScore != 0) return byScore;
                int byDate = Long.compare(y.createdAt, x.createdAt);
                if (byDate != 0) return byDate;
                int byTitle = x.title.compareTo(y.title);
                if (byTitle != 0) return byTitle;
                return x.subtitle.compareTo(y.subtitle);
            }
            case 2:
                return Integer.compare(((SerieMatch) b).score, ((SerieMatch) a).score);
            case 3:
                return Integer.compare(((RankedFilm) b).position, ((RankedFilm) a).position);
            case 4:
                return Integer.compare(((String) b).length(), ((String) a).length());
            default:
                throw new UnsupportedOperationException("SortComparator kind " + kind + " is not written");
        }
    }
}
