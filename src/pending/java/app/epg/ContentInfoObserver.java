/*
 * Feeds asynchronously loaded data into a content-details screen, one observer per kind. Kinds 0
 * to 3 store a list for tabs 1 to 4, kind 4 stores a flag for tab 4, and any other kind applies
 * rating data. After storing, each branch redraws only if its tab is the selected one. Null lists
 * and null rating data are ignored, while kind 4 treats null as false.
 */
package app.epg;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;

import app.ui.adapter.ListEntry;
import app.ui.adapter.ListPair;
import app.ui.adapter.RatingInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class ContentInfoObserver implements Observer<Object> {
    public final int kind;
    public final ContentMoreInfoActivity activity;

    public ContentInfoObserver(ContentMoreInfoActivity contentMoreInfoActivity, int kind) {
        this.kind = kind;
        this.activity = contentMoreInfoActivity;
    }

    @Override
    public final void onChanged(Object obj) {

        ContentMoreInfoActivity contentMoreInfoActivity = this.activity;
        switch (this.kind) {
            case 0:
                ListPair listPair = (ListPair) obj;
                int pairSection = ContentMoreInfoActivity.DEFAULT_SECTION;
                // Both lists are merged by id in a LinkedHashMap, which keeps first-seen order.
                // For example, first [a:1, b:2] and second [c:2, d:3] give a, b, d. Null entries
                // are skipped.
                if (listPair != null) {
                    // Entries of the first list win over entries of the second with the same key
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (ListEntry listEntry : (List<ListEntry>) listPair.first) {
                        if (listEntry != null) {
                            linkedHashMap.put(listEntry.id, listEntry);
                        }
                    }
                    for (ListEntry secondEntry : (List<ListEntry>) listPair.second) {
                        if (secondEntry != null) {
                            linkedHashMap.putIfAbsent(secondEntry.id, secondEntry);
                        }
                    }
                    contentMoreInfoActivity.creditEntries = new ArrayList(linkedHashMap.values());
                    // Only tab 1 shows these entries, so other tabs are not redrawn.
                    if (contentMoreInfoActivity.selectedTab == 1) {
                        contentMoreInfoActivity.showSelectedTab();
                    }
                    break;
                }
                break;
            case 1:
                List list = (List) obj;
                // A null list leaves the earlier value in place; the same holds for kinds 2 and 3.
                if (list == null) {
                    int defaultSection = ContentMoreInfoActivity.DEFAULT_SECTION;
                } else {
                    contentMoreInfoActivity.secondTabItems = list;
                    if (contentMoreInfoActivity.selectedTab == 2) {
                        contentMoreInfoActivity.showSelectedTab();
                    }
                    break;
                }
                break;
            case 2:
                List thirdList = (List) obj;
                if (thirdList == null) {
                    int defaultSection = ContentMoreInfoActivity.DEFAULT_SECTION;
                } else {
                    contentMoreInfoActivity.thirdTabItems = thirdList;
                    if (contentMoreInfoActivity.selectedTab == 3) {
                        contentMoreInfoActivity.showSelectedTab();
                    }
                    break;
                }
                break;
            case 3:
                List relatedList = (List) obj;
                if (relatedList == null) {
                    int defaultSection = ContentMoreInfoActivity.DEFAULT_SECTION;
                } else {
                    // Leave out the item currently shown
                    if (contentMoreInfoActivity.contentId > 0 && !relatedList.isEmpty()) {
                        // Reached only with a positive contentId and a non-empty list. An item is
                        // dropped only if its id and its startTime and endTime equal the screen's
                        // contentId, userId and playlistId. Items of other types always pass.
                        ArrayList arrayList = new ArrayList(relatedList.size());
                        for (Object item : relatedList) {
                            if (item instanceof FilmEntity) {
                                FilmEntity filmEntity = (FilmEntity) item;
                                if (filmEntity.id == contentMoreInfoActivity.contentId && filmEntity.startTime == contentMoreInfoActivity.userId && filmEntity.endTime == contentMoreInfoActivity.playlistId) {
                                    continue;
                                }
                            } else if (item instanceof SerieEntity) {
                                SerieEntity serieEntity = (SerieEntity) item;
                                if (serieEntity.localId == contentMoreInfoActivity.contentId && serieEntity.createdAt == contentMoreInfoActivity.userId && serieEntity.updatedAt == contentMoreInfoActivity.playlistId) {
                                    continue;
                                }
                            }
                            arrayList.add(item);
                        }
                        relatedList = arrayList;
                    }
                    contentMoreInfoActivity.relatedItems = relatedList;
                    if (contentMoreInfoActivity.selectedTab == 4) {
                        contentMoreInfoActivity.showSelectedTab();
                    }
                    break;
                }
                break;
            case 4:
                Boolean bool = (Boolean) obj;
                int flagSection = ContentMoreInfoActivity.DEFAULT_SECTION;
                // Only Boolean.TRUE sets the flag; null and false clear it.
                contentMoreInfoActivity.relatedFlag = Boolean.TRUE.equals(bool);
                if (contentMoreInfoActivity.selectedTab == 4) {
                    contentMoreInfoActivity.showSelectedTab();
                }
                break;
            default:
                RatingInfo ratingInfo = (RatingInfo) obj;
                if (ratingInfo == null) {
                    int defaultSection = ContentMoreInfoActivity.DEFAULT_SECTION;
                    contentMoreInfoActivity.getClass();
                } else {
                    // A rating already present is not replaced, and only a positive value is
                    // taken.
                    if (contentMoreInfoActivity.rating == null) {
                        Double ratingValue = ratingInfo.rating;
                        if (ratingValue != null && ratingValue > 0.0d) {
                            contentMoreInfoActivity.rating = ratingValue;
                            contentMoreInfoActivity.updateRating();
                        }
                    }
                    if (contentMoreInfoActivity.votesText != null) {
                        Integer voteCount = ratingInfo.count;
                        // The vote label hides for a missing or non-positive count. Otherwise it
                        // shows the count grouped for the default locale, e.g. 12345 as 12,345 in
                        // English. Nothing happens when the label is absent.
                        if (voteCount == null || voteCount.intValue() <= 0) {
                            contentMoreInfoActivity.votesText.setVisibility(View.GONE);
                        } else {
                            Object[] formatArgs = {NumberFormat.getInstance(Locale.getDefault()).format(voteCount)};
                            contentMoreInfoActivity.votesText.setVisibility(View.VISIBLE);
                            contentMoreInfoActivity.votesText.setText(contentMoreInfoActivity.getString(R.string.ui_votes_format, formatArgs));
                        }
                        break;
                    }
                }
                break;
        }
    }
}
