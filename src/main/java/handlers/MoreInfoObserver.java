/*
 * Each instance is bound to one kind and copies what the view model publishes into the matching
 * field of the activity. A tab whose index is kind + 1 is redrawn only while it is the selected
 * one: kind 0 redraws tab 1, kind 2 redraws tab 3. The trailer kind stores its value without any
 * redraw.
 */
package handlers;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import app.api.TmdbCredit;
import app.remotesync.TmdbCredits;
import app.zalririx.ChannelEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import moreinfo.TrailerResult;

/**
 * Observer of the more-info view model: kind 0 credits (cast first, then crew, one entry per
 * person), 1 recommendations, 2 similar, 3 trailer. A null value leaves the previous data.
 * Recommended and similar titles are shown as the user's own films or series that match them.
 */
public final class MoreInfoObserver implements Observer<Object> {
    private final ContentMoreInfoActivity activity;
    private final int kind;

    public MoreInfoObserver(ContentMoreInfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (value == null) {
            return;
        }
        switch (kind) {
            case 0: {
                TmdbCredits credits = (TmdbCredits) value;
                // The map keeps first-seen order, and putIfAbsent keeps the first credit per id. A
                // person listed in both cast and crew therefore appears once, with the cast entry,
                // at the cast position.
                LinkedHashMap<Integer, TmdbCredit> people = new LinkedHashMap<>();
                for (TmdbCredit credit : credits.cast) {
                    if (credit != null) people.putIfAbsent(credit.id, credit);
                }
                for (TmdbCredit credit : credits.crew) {
                    if (credit != null) people.putIfAbsent(credit.id, credit);
                }
                activity.credits = new ArrayList<>(people.values());
                break;
            }
            case 1:
                activity.recommendations = localMatches((List) value);
                break;
            case 2:
                activity.similar = localMatches((List) value);
                break;
            // Kind 3 and any other unknown kind land here. Returning skips the tab check below, so
            // a new trailer never triggers a redraw from this observer.
            default:
                activity.trailer = (TrailerResult) value;
                return;
        }
        if (activity.selectedTab == kind + 1) {
            activity.refreshSection();
        }
    }

    /**
     * An available ChannelEntry adds all of its items, while an unavailable one adds nothing. Null
     * elements are dropped and any other object is kept as is, so [available entry with 2 items,
     * unavailable entry, null, "x"] gives 3 results.
     */
    private static List localMatches(List titles) {
        ArrayList matches = new ArrayList();
        for (Object title : titles) {
            if (title instanceof ChannelEntry) {
                ChannelEntry entry = (ChannelEntry) title;
                if (entry.available) {
                    matches.addAll(entry.items);
                }
            } else if (title != null) {
                matches.add(title);
            }
        }
        return matches;
    }
}
