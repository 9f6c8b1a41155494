/*
 * Orders FilmEntity and SerieEntity items for FilmsActivity using the sortKey string and ascending
 * flag fixed at construction. Mode 0 understands "nom", "note", "ordre_playlist", "date_ajout" and
 * "date_sortie", plus "type" in favorites mode. Any other mode understands only "nom", "note" and
 * "date_sortie". Pairs of one type compare their own fields. Mixed pairs are reduced to a name, a
 * rating and a release date first. An unrecognised key makes every pair compare equal.
 * Release-date ordering puts undated items, whose parsed date is 0, after dated ones in both
 * directions.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.util.DateUtils;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Comparator;
import java.util.HashMap;

public final class MediaSortComparator implements Comparator {
    /**
     * 0 selects the full key set with favorites and history handling; any other value selects the
     * reduced key set.
     */
    public final int mode;
    public final FilmsActivity activity;
    /**
     * Matched by exact, case-sensitive string in each switch; a switch on a null String throws
     * NullPointerException, so a null key fails on the first comparison that reaches one.
     */
    public final String sortKey;
    public final boolean ascending;
    public MediaSortComparator(FilmsActivity activity, String sortKey, boolean ascending, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.sortKey = sortKey;
        this.ascending = ascending;

    }

    @Override
    public final int compare(Object o1, Object o2) {
              switch (mode) {
                  case 0:
                      {
                          FilmsActivity activity = this.activity;
                          String sortKey = this.sortKey;
                          DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                          boolean asc = ascending;
                          // "type" is honoured only in favorites mode. Otherwise it reaches the
                          // key switches below, matches no case, and every pair compares as 0.
                          if ("type".equals(sortKey) && activity.favoritesMode) {
                              boolean firstIsFilm = o1 instanceof FilmEntity;
                              boolean secondIsFilm = o2 instanceof FilmEntity;
                              // Films go before series when ascending and after them when
                              // descending. Example: asc true with a film and a series gives -1,
                              // so the film comes first.
                              if (firstIsFilm && !secondIsFilm) {
                                  return asc ? -1 : 1;
                              }
                              if (!firstIsFilm && secondIsFilm) {
                                  return asc ? 1 : -1;
                              }
                              // Two films are ordered by name ignoring case; descending swaps the
                              // operands instead of negating the result.
                              if (firstIsFilm && secondIsFilm) {
                                  String name1 = ((FilmEntity)o1).name;
                                  String name2 = ((FilmEntity)o2).name;
                                  if (asc) {
                                      return name1.compareToIgnoreCase(name2);
                                  }
                                  return name2.compareToIgnoreCase(name1);
                              }
                              // Reached only when neither item is a FilmEntity; both are cast to
                              // SerieEntity and ordered by name in the same way.
                              return asc ? ((SerieEntity)o1).name.compareToIgnoreCase(((SerieEntity)o2).name) : ((SerieEntity)o2).name.compareToIgnoreCase(((SerieEntity)o1).name);
                          }
                          boolean firstIsSerie = o1 instanceof SerieEntity;
                          // The count cache is only passed on to compareByUpdatedAt for the
                          // "date_ajout" key.
                          HashMap countCache = activity.countCache;
                          if (firstIsSerie && o2 instanceof SerieEntity) {
                              SerieEntity serieEntity = (SerieEntity)o1;
                              SerieEntity serieEntity2 = (SerieEntity)o2;
                              int n = -1;
                              // Key numbering differs between branches: here "ordre_playlist" is 2
                              // and "date_ajout" is 3, while the mixed branch below swaps them.
                              // Each branch's two switches must be changed together.
                              switch (sortKey) {
                                  case "nom": {
                                      n = 0;
                                      break;
                                  }
                                  case "note": {
                                      n = 1;
                                      break;
                                  }
                                  case "ordre_playlist": {
                                      n = 2;
                                      break;
                                  }
                                  case "date_ajout": {
                                      n = 3;
                                      break;
                                  }
                                  case "date_sortie": {
                                      n = 4;
                                      break;
                                  }
                              }
                              switch (n) {
                                  case 0: {
                                      // Descending negates the result; case is ignored, so "abc"
                                      // and "ABC" compare as 0.
                                      int result = serieEntity.name.compareToIgnoreCase(serieEntity2.name);
                                      return asc ? result : -result;
                                  }
                                  case 4: {
                                      // A series' release date comes from its year field. A result
                                      // of 0 from parseDateFlexible is treated as no date.
                                      long date1 = DateUtils.parseDateFlexible(serieEntity.year);
                                      long date2 = DateUtils.parseDateFlexible(serieEntity2.year);
                                      boolean missing1 = date1 == 0L;
                                      boolean missing2 = date2 == 0L;
                                      // Entries without a release date always sort after dated ones
                                      if (missing1 || missing2) {
                                          // Traces: date1 0 and date2 5 gives return 1, so o1 goes
                                          // last; date1 5 and date2 0 gives -1; both 0 gives 0.
                                          // The direction flag is not applied, which keeps undated
                                          // items at the end either way.
                                          if (!missing1 || missing2) {
                                              return missing2 && !missing1 ? -1 : 0;
                                          }
                                          return 1;
                                      }
                                      // Long.compare avoids the overflow a subtraction of two long
                                      // dates could cause; the sign is flipped for descending.
                                      int result = Long.compare(date1, date2);
                                      return asc ? result : -result;
                                  }
                                  case 3: {
                                      // "date_ajout" ordering, including its direction and use of
                                      // countCache, is delegated entirely to compareByUpdatedAt.
                                      return FilmsActivity.compareByUpdatedAt(serieEntity, serieEntity2, asc, countCache);
                                  }
                                  case 2: {
                                      // "ordre_playlist" ordering is delegated to compareByIndex,
                                      // which applies the direction itself.
                                      return FilmsActivity.compareByIndex(serieEntity, serieEntity2, asc);
                                  }
                                  case 1: {
                                      // Series ratings are numeric and cast to float.
                                      // Float.compare puts NaN above every number and -0.0 below
                                      // 0.0.
                                      float rating1 = (float) serieEntity.rating;
                                      float rating2 = (float) serieEntity2.rating;
                                      int result = Float.compare(rating1, rating2);
                                      return asc ? result : -result;
                                  }
                              }
                              // An unknown key makes the pair equal, so a stable sort such as
                              // List.sort keeps such items in their input order.
                              return 0;
                          }
                          if (!(o1 instanceof FilmEntity) || !(o2 instanceof FilmEntity)) {
                              // A mixed pair, or any pair that is not two films, is compared only
                              // in favorites mode or when groupName equals the
                              // text_historique_de_lecture string. In every other case it returns
                              // 0, as does a null groupName outside favorites mode.
                              if (!activity.favoritesMode && (activity.groupName == null || !activity.groupName.equals(activity.getString(R.string.text_historique_de_lecture)))) {
                                  return 0;
                              }
                              float rating1;
                              float rating2;
                              long date1;
                              long date2;
                              String name1;
                              String name2;
                              // Any non-film is cast to SerieEntity here. Each side is reduced to
                              // name, rating and release date, so films and series compare on the
                              // same scale.
                              if (o1 instanceof FilmEntity) {
                                  FilmEntity filmEntity = (FilmEntity)o1;
                                  name1 = filmEntity.name;
                                  // Film ratings are held as strings and converted with
                                  // parseFloatOrZero, while series ratings are already numeric.
                                  rating1 = FilmsActivity.parseFloatOrZero(filmEntity.rating);
                                  date1 = DateUtils.parseDateFlexible(filmEntity.dateSortie);
                              } else {
                                  SerieEntity serieEntity = (SerieEntity)o1;
                                  name1 = serieEntity.name;
                                  rating1 = (float) serieEntity.rating;
                                  date1 = DateUtils.parseDateFlexible(serieEntity.year);
                              }
                              if (o2 instanceof FilmEntity) {
                                  FilmEntity filmEntity = (FilmEntity)o2;
                                  name2 = filmEntity.name;
                                  rating2 = FilmsActivity.parseFloatOrZero(filmEntity.rating);
                                  date2 = DateUtils.parseDateFlexible(filmEntity.dateSortie);
                              } else {
                                  SerieEntity serieEntity2 = (SerieEntity)o2;
                                  name2 = serieEntity2.name;
                                  rating2 = (float) serieEntity2.rating;
                                  date2 = DateUtils.parseDateFlexible(serieEntity2.year);
                              }
                              int cmp = -1;
                              // In this branch "date_ajout" is 2 and "ordre_playlist" is 3, the
                              // reverse of the same-type branches.
                              switch (sortKey) {
                                  case "nom": {
                                      cmp = 0;
                                      break;
                                  }
                                  case "note": {
                                      cmp = 1;
                                      break;
                                  }
                                  case "date_ajout": {
                                      cmp = 2;
                                      break;
                                  }
                                  case "ordre_playlist": {
                                      cmp = 3;
                                      break;
                                  }
                                  case "date_sortie": {
                                      cmp = 4;
                                      break;
                                  }
                              }
                              switch (cmp) {
                                  case 0: {
                                      int result = name1.compareToIgnoreCase(name2);
                                      return asc ? result : -result;
                                  }
                                  case 4: {
                                      // As in the same-type branches, undated items sort after
                                      // dated ones in both directions.
                                      boolean missing1 = date1 == 0L;
                                      boolean missing2 = date2 == 0L;
                                      // Same tie rules as for series. Example: a dated series
                                      // against an undated film returns -1, so the series comes
                                      // first.
                                      if (missing1 || missing2) {
                                          if (!missing1 || missing2) {
                                              return missing2 && !missing1 ? -1 : 0;
                                          }
                                          return 1;
                                      }
                                      int result = Long.compare(date1, date2);
                                      return asc ? result : -result;
                                  }
                                  case 3: {
                                      // Mixed items go to compareByIndex as plain objects, so it
                                      // must accept both entity types.
                                      return FilmsActivity.compareByIndex(o1, o2, asc);
                                  }
                                  case 2: {
                                      // countCache is passed along so compareByUpdatedAt can order
                                      // mixed items added at different times.
                                      return FilmsActivity.compareByUpdatedAt(o1, o2, asc, countCache);
                                  }
                                  case 1: {
                                      int result = Float.compare(rating1, rating2);
                                      return asc ? result : -result;
                                  }
                              }
                              return 0;
                          }
                          // Both items are films here, since the same-type series branch and the
                          // mixed branch have already returned.
                          FilmEntity filmEntity = (FilmEntity)o1;
                          FilmEntity filmEntity2 = (FilmEntity)o2;
                          int n = -1;
                          switch (sortKey) {
                              case "nom": {
                                  n = 0;
                                  break;
                              }
                              case "note": {
                                  n = 1;
                                  break;
                              }
                              case "ordre_playlist": {
                                  n = 2;
                                  break;
                              }
                              case "date_ajout": {
                                  n = 3;
                                  break;
                              }
                              case "date_sortie": {
                                  n = 4;
                                  break;
                              }
                          }
                          switch (n) {
                              case 0: {
                                  int result = filmEntity.name.compareToIgnoreCase(filmEntity2.name);
                                  return asc ? result : -result;
                              }
                              case 4: {
                                  // A film's release date comes from dateSortie, parsed with the
                                  // same flexible parser as series years.
                                  long date1 = DateUtils.parseDateFlexible(filmEntity.dateSortie);
                                  long date2 = DateUtils.parseDateFlexible(filmEntity2.dateSortie);
                                  boolean missing1 = date1 == 0L;
                                  boolean missing2 = date2 == 0L;
                                  if (missing1 || missing2) {
                                      if (!missing1 || missing2) {
                                          return missing2 && !missing1 ? -1 : 0;
                                      }
                                      return 1;
                                  }
                                  int result = Long.compare(date1, date2);
                                  return asc ? result : -result;
                              }
                              case 3: {
                                  // Here "date_ajout" maps to 3 and "ordre_playlist" to 2,
                                  // matching the series branch, not the mixed one.
                                  return FilmsActivity.compareByUpdatedAt(o1, o2, asc, countCache);
                              }
                              case 2: {
                                  return FilmsActivity.compareByIndex(o1, o2, asc);
                              }
                              case 1: {
                                  // Both string ratings are parsed before comparing, so ordering
                                  // follows numeric value rather than text.
                                  float rating1 = FilmsActivity.parseFloatOrZero(filmEntity.rating);
                                  float rating2 = FilmsActivity.parseFloatOrZero(filmEntity2.rating);
                                  int result = Float.compare(rating1, rating2);
                                  return asc ? result : -result;
                              }
                          }
                          // A key this switch does not map, including "type" outside favorites
                          // mode, makes the two films equal.
                          return 0;
                      }
                  // The reduced mode reads no activity state and has no favorites, history,
                  // "type", "date_ajout" or "ordre_playlist" handling; those keys give 0 for every
                  // pair.
                  default:
                      {
                          String sortKey = this.sortKey;
                          DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                          boolean asc = ascending;
                          boolean firstIsSerie = o1 instanceof SerieEntity;
                          if (firstIsSerie && o2 instanceof SerieEntity) {
                              SerieEntity serieEntity = (SerieEntity)o1;
                              SerieEntity serieEntity2 = (SerieEntity)o2;
                              int n = -1;
                              switch (sortKey) {
                                  case "nom": {
                                      n = 0;
                                      break;
                                  }
                                  case "note": {
                                      n = 1;
                                      break;
                                  }
                                  // In this mode "date_sortie" is numbered 3 for series but 2 in
                                  // the mixed and film branches below.
                                  case "date_sortie": {
                                      n = 3;
                                      break;
                                  }
                              }
                              switch (n) {
                                  case 0: {
                                      int result = serieEntity.name.compareToIgnoreCase(serieEntity2.name);
                                      return asc ? result : -result;
                                  }
                                  case 3: {
                                      long date1 = DateUtils.parseDateFlexible(serieEntity.year);
                                      long date2 = DateUtils.parseDateFlexible(serieEntity2.year);
                                      boolean missing1 = date1 == 0L;
                                      boolean missing2 = date2 == 0L;
                                      // Example: a series with year parsing to 0 against one with
                                      // a real year returns 1, placing the undated series last in
                                      // either direction.
                                      if (missing1 || missing2) {
                                          if (!missing1 || missing2) {
                                              return missing2 && !missing1 ? -1 : 0;
                                          }
                                          return 1;
                                      }
                                      int result = Long.compare(date1, date2);
                                      return asc ? result : -result;
                                  }
                                  case 1: {
                                      float rating1 = (float) serieEntity.rating;
                                      float rating2 = (float) serieEntity2.rating;
                                      int result = Float.compare(rating1, rating2);
                                      return asc ? result : -result;
                                  }
                              }
                              return 0;
                          }
                          // Unlike mode 0, mixed pairs are always compared here, with no
                          // favorites-mode or group check.
                          if (!(o1 instanceof FilmEntity) || !(o2 instanceof FilmEntity)) {
                              float rating1;
                              long date1;
                              float rating2;
                              String name1;
                              long date2;
                              String name2;
                              if (o1 instanceof FilmEntity) {
                                  FilmEntity filmEntity = (FilmEntity)o1;
                                  name1 = filmEntity.name;
                                  rating1 = FilmsActivity.parseFloatOrZero(filmEntity.rating);
                                  date1 = DateUtils.parseDateFlexible(filmEntity.dateSortie);
                              } else if (firstIsSerie) {
                                  SerieEntity serieEntity = (SerieEntity)o1;
                                  name1 = serieEntity.name;
                                  rating1 = (float) serieEntity.rating;
                                  date1 = DateUtils.parseDateFlexible(serieEntity.year);
                              } else {
                                  // An object that is neither entity type gets placeholder values:
                                  // empty name, rating 0 and date 0, which counts as undated.
                                  name1 = "";
                                  rating1 = 0.0f;
                                  date1 = 0L;
                              }
                              if (o2 instanceof FilmEntity) {
                                  FilmEntity filmEntity = (FilmEntity)o2;
                                  name2 = filmEntity.name;
                                  rating2 = FilmsActivity.parseFloatOrZero(filmEntity.rating);
                                  date2 = DateUtils.parseDateFlexible(filmEntity.dateSortie);
                              } else if (o2 instanceof SerieEntity) {
                                  SerieEntity serieEntity2 = (SerieEntity)o2;
                                  name2 = serieEntity2.name;
                                  rating2 = (float) serieEntity2.rating;
                                  date2 = DateUtils.parseDateFlexible(serieEntity2.year);
                              } else {
                                  name2 = "";
                                  rating2 = 0.0f;
                                  date2 = 0L;
                              }
                              int n = -1;
                              switch (sortKey) {
                                  case "nom": {
                                      n = 0;
                                      break;
                                  }
                                  case "note": {
                                      n = 1;
                                      break;
                                  }
                                  case "date_sortie": {
                                      n = 2;
                                      break;
                                  }
                              }
                              switch (n) {
                                  case 0: {
                                      int result = name1.compareToIgnoreCase(name2);
                                      return asc ? result : -result;
                                  }
                                  case 2: {
                                      // As in the same-type branches, undated items sort after
                                      // dated ones in both directions.
                                      boolean missing1 = date1 == 0L;
                                      boolean missing2 = date2 == 0L;
                                      if (missing1 || missing2) {
                                          if (!missing1 || missing2) {
                                              return missing2 && !missing1 ? -1 : 0;
                                          }
                                          return 1;
                                      }
                                      int result = Long.compare(date1, date2);
                                      return asc ? result : -result;
                                  }
                                  // Film ratings arrive parsed and series ratings cast, so both
                                  // sides compare as floats.
                                  case 1: {
                                      int result = Float.compare(rating1, rating2);
                                      return asc ? result : -result;
                                  }
                              }
                              return 0;
                          }
                          // Only two films reach this point, since the series and mixed branches
                          // return on every path.
                          FilmEntity filmEntity = (FilmEntity)o1;
                          FilmEntity filmEntity2 = (FilmEntity)o2;
                          int n = -1;
                          switch (sortKey) {
                              case "nom": {
                                  n = 0;
                                  break;
                              }
                              case "note": {
                                  n = 1;
                                  break;
                              }
                              case "date_sortie": {
                                  n = 2;
                                  break;
                              }
                          }
                          switch (n) {
                              case 0: {
                                  int result = filmEntity.name.compareToIgnoreCase(filmEntity2.name);
                                  return asc ? result : -result;
                              }
                              // Missing film release dates follow the same rule: both missing
                              // gives 0, and one missing puts the undated film last.
                              case 2: {
                                  long date1 = DateUtils.parseDateFlexible(filmEntity.dateSortie);
                                  long date2 = DateUtils.parseDateFlexible(filmEntity2.dateSortie);
                                  boolean missing1 = date1 == 0L;
                                  boolean missing2 = date2 == 0L;
                                  if (missing1 || missing2) {
                                      if (!missing1 || missing2) {
                                          return missing2 && !missing1 ? -1 : 0;
                                      }
                                      return 1;
                                  }
                                  int result = Long.compare(date1, date2);
                                  return asc ? result : -result;
                              }
                              case 1: {
                                  // Each string rating is parsed on every comparison, so sorting n
                                  // films parses ratings about n log n times.
                                  float rating1 = FilmsActivity.parseFloatOrZero(filmEntity.rating);
                                  float rating2 = FilmsActivity.parseFloatOrZero(filmEntity2.rating);
                                  int result = Float.compare(rating1, rating2);
                                  return asc ? result : -result;
                              }
                          }
                          // Any key outside "nom", "note" and "date_sortie" leaves two films equal
                          // in this mode.
                          return 0;
                      }
              }
    }
}
