/*
 * Produces one piece of content metadata on demand, chosen by kind. Kind 0 fetches a TV season,
 * kind 1 builds a ListPair of cast and crew, and any other kind builds a RatingInfo from vote
 * stats. Kinds other than 0 fetch only in proxy mode with a non-empty name, and otherwise return
 * empty results rather than null. In those kinds, number picks the media type: 1 means "movie" and
 * any other value means "tv", and the value 2 also enables the creators pass.
 */
package app.epg;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import app.content.SearchHelper;
import app.api.TmdbApi;
import app.api.TmdbCredit;
import app.remotesync.TmdbCredits;
import app.ui.adapter.ListPair;
import app.ui.adapter.RatingInfo;
import android.util.Pair;

public final class ContentInfoSupplier implements Supplier {
    public final int kind;
    public final String name;
    public final String query;
    public final int number;

    /**
     * The argument order is name, query, number, and then kind last.
     */
    public ContentInfoSupplier(String str, String str2, int i, int i2) {
        this.kind = i2;
        this.name = str;
        this.query = str2;
        this.number = i;
    }

    /**
     * Always kind 0. imdbId, seasonNumber and language go into name, number and query.
     */
    public ContentInfoSupplier(String imdbId, int seasonNumber, String language) {
        this.kind = 0;
        this.name = imdbId;
        this.number = seasonNumber;
        this.query = language;
    }

    @Override
    public final Object get() {
        int i = this.number;
        String str = this.name;
        String str2 = this.query;
        switch (this.kind) {
            case 0:
                // The season number is passed first, then the id and the language.
                return TmdbApi.fetchTvSeason(i, str, str2);
            case 1:
                if (TmdbApi.isProxyMode() && !TextUtils.isEmpty(str)) {
                    // languageOrDefault is applied to query before each fetch.
                    TmdbCredits errorInfo = i == 1 ? TmdbApi.fetchCredits("movie", str, SearchHelper.languageOrDefault(str2)) : TmdbApi.fetchCredits("tv", str, SearchHelper.languageOrDefault(str2));
                    // Casting : 10 personnes au plus
                    List list = (List) errorInfo.cast;
                    // Cast keeps at most 10 entries, skipping null credits and blank names. Each
                    // kept credit is copied into a new TmdbCredit carrying its role.
                    List castList;
                    if (!list.isEmpty()) {
                        ArrayList arrayList = new ArrayList();
                        for (TmdbCredit credit : (List<TmdbCredit>) list) {
                            if (credit == null || TextUtils.isEmpty(credit.name)) {
                                continue;
                            }
                            arrayList.add(new TmdbCredit(credit.id, credit.name, credit.role, credit.profileUrl));
                            if (arrayList.size() >= 10) {
                                break;
                            }
                        }
                        castList = arrayList;
                    } else {
                        castList = Collections.emptyList();
                    }
                    // Équipe : créateurs (séries), sinon réalisateurs, sinon département "Directing"
                    List list2 = (List) errorInfo.crew;
                    Pair favoriteCallback = null;
                    if (!list2.isEmpty()) {
                        // Crew choice falls through three passes, each taking at most 10 entries.
                        // For number 2, the first pass takes credits whose job contains "creator"
                        // in any case, so "Co-Creator" counts. If that finds none, the next pass
                        // takes jobs equal to "director", ignoring case. If that also finds none,
                        // the last pass takes anyone in the "Directing" department.
                        if (i == 2) {
                            ArrayList creators = new ArrayList();
                            for (TmdbCredit credit : (List<TmdbCredit>) list2) {
                                if (credit == null || TextUtils.isEmpty(credit.name)) {
                                    continue;
                                }
                                String job = credit.job;
                                // Lowercasing uses Locale.US so the match does not change with the
                                // device language.
                                if (TextUtils.isEmpty(job) || !job.toLowerCase(Locale.US).contains("creator")) {
                                    continue;
                                }
                                creators.add(new TmdbCredit(credit.id, credit.name, job, credit.profileUrl));
                                if (creators.size() >= 10) {
                                    break;
                                }
                            }
                            if (!creators.isEmpty()) {
                                favoriteCallback = new Pair(creators, 2);
                            }
                        }
                        if (favoriteCallback == null) {
                            ArrayList arrayList2 = new ArrayList();
                            for (TmdbCredit credit : (List<TmdbCredit>) list2) {
                                if (credit == null || TextUtils.isEmpty(credit.name)) {
                                    continue;
                                }
                                String job = credit.job;
                                if (TextUtils.isEmpty(job) || !"director".equalsIgnoreCase(job)) {
                                    continue;
                                }
                                arrayList2.add(new TmdbCredit(credit.id, credit.name, job, credit.profileUrl));
                                if (arrayList2.size() >= 10) {
                                    break;
                                }
                            }
                            if (!arrayList2.isEmpty()) {
                                favoriteCallback = new Pair(arrayList2, 1);
                            } else {
                                ArrayList directing = new ArrayList();
                                for (TmdbCredit credit : (List<TmdbCredit>) list2) {
                                    if (credit == null || TextUtils.isEmpty(credit.name)) {
                                        continue;
                                    }
                                    String department = credit.department;
                                    if (department == null || !"Directing".equalsIgnoreCase(department)) {
                                        continue;
                                    }
                                    directing.add(new TmdbCredit(credit.id, credit.name, credit.job, credit.profileUrl));
                                    if (directing.size() >= 10) {
                                        break;
                                    }
                                }
                                // The Directing pass is used even when it finds nobody, which
                                // gives an empty crew list rather than null.
                                favoriteCallback = new Pair(directing, 1);
                            }
                        }
                    } else {
                        // An empty crew list skips all three passes.
                        favoriteCallback = new Pair(Collections.emptyList(), 1);
                    }
                    return new ListPair(castList, (List) favoriteCallback.first);
                }
                return new ListPair(Collections.emptyList(), Collections.emptyList());
            default:
                if (TmdbApi.isProxyMode() && !TextUtils.isEmpty(str)) {
                    // The Pair's first and second are cast to Double and Integer, so
                    // fetchVoteStats must return them in that order.
                    Pair voteStats = i == 1 ? TmdbApi.fetchVoteStats("movie", str, SearchHelper.languageOrDefault(str2)) : TmdbApi.fetchVoteStats("tv", str, SearchHelper.languageOrDefault(str2));
                    return new RatingInfo((Double) voteStats.first, (Integer) voteStats.second);
                }
                // A null rating and a null count are returned when proxy mode is off or the name
                // is empty.
                return new RatingInfo(null, null);
        }
    }
}
