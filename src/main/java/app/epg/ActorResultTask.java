/*
 * Shows the actor screen's results on the main thread: kind 1 groups a credits list into a films
 * section and a series section, and any other kind fills the person's details. Both paths stop
 * early once the screen is finishing or destroyed. Credits go to the search adapter, or to the
 * empty state when nothing matches. Person rows, biography and picture are shown or hidden one by
 * one through showRow.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;

import app.api.PersonDetails;
import com.albevo.wave_iptv.ActorDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Shows a result of the actor screen on the main thread: kind 1 the credits list, 2 the person. */
public final class ActorResultTask implements Runnable {
    public final ActorDetailsActivity activity;
    public final Object result;
    public final int kind;

    public ActorResultTask(ActorDetailsActivity activity, Object result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Results can arrive after the screen has started closing, and its views are then left
        // untouched.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (kind == 1) {
            showCredits((List) result);
        } else {
            showPerson((PersonDetails) result);
        }
    }

    /** Films and series of the actor, one section each; an empty result shows the empty message. */
    public void showCredits(List hits) {
        activity.setLoading(false);
        ItemBuffer films = new ItemBuffer(MediaTab.MOVIES, 0);
        ItemBuffer series = new ItemBuffer(MediaTab.SERIES, 0);
        if (hits != null) {
            for (Object item : hits) {
                // Items that are not SearchHit are dropped; a type of "serie" goes to series, and
                // any other type, null included, goes to films.
                if (!(item instanceof SearchHit)) continue;
                ("serie".equals(((SearchHit) item).type) ? series : films).buffer.add(item);
            }
        }
        ArrayList<ItemBuffer> sections = new ArrayList<>();
        // Films come before series, so the section order is fixed, and an empty buffer adds no
        // section.
        for (ItemBuffer section : new ItemBuffer[] {films, series}) {
            if (section.buffer.isEmpty()) continue;
            section.capacity = section.buffer.size();
            section.isActive = true;
            section.done = true;
            sections.add(section);
        }
        if (sections.isEmpty()) {
            // When neither section has items, ActorDetailsTask kind 0 runs at once instead of
            // showing the list.
            new ActorDetailsTask(activity, 0).run();
            return;
        }
        activity.emptyContainer.setVisibility(View.GONE);
        activity.creditsList.setVisibility(View.VISIBLE);
        activity.searchAdapter.setSections(sections);
        // Once the cards are laid out, the credits list takes the focus (FocusHandler kind 0).
        activity.creditsList.post(new ActorDetailsTask(activity, 1));
    }

    public void showPerson(PersonDetails person) {
        if (person == null) return;
        if (!TextUtils.isEmpty(person.name)) activity.nameView.setText(person.name);
        showRow(activity.birthdayRow, activity.birthdayView, person.birthday);
        showRow(activity.alsoKnownAsRow, activity.alsoKnownAsView, person.alsoKnownAs);
        // A popularity of zero or below hides the row; 7.5 shows as "7.5", with one decimal in the
        // device locale.
        showRow(activity.popularityRow, activity.popularityView,
                person.popularity > 0 ? String.format(Locale.getDefault(), "%.1f", person.popularity) : null);
        boolean hasBio = !TextUtils.isEmpty(person.biography);
        activity.bioView.setText(hasBio ? person.biography : null);
        activity.bioView.setVisibility(hasBio ? View.VISIBLE : View.GONE);
        if (activity.bioLabelView != null) activity.bioLabelView.setVisibility(hasBio ? View.VISIBLE : View.GONE);
        // The intent's picture stays when TMDB has none.
        if (!TextUtils.isEmpty(person.profileUrl) && !person.profileUrl.equals(activity.profileUrl)) {
            activity.profileUrl = person.profileUrl;
            activity.loadProfileImage(person.profileUrl);
        }
    }

    public static void showRow(View row, android.widget.TextView value, String text) {
        // Null or empty text clears the value and hides its row; a null view is skipped.
        boolean visible = !TextUtils.isEmpty(text);
        if (value != null) value.setText(visible ? text : null);
        if (row != null) row.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
