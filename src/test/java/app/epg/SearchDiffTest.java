/*
 * Runs DiffCallback through DiffUtil and counts the dispatched updates to check how each mode
 * matches items. Mode 0 is used for mixed search hits and films, and mode 1 for the profile list's
 * UserEntity rows. A hit matches on type and id, and a film matches on id. A user row that keeps
 * its userId but changes its name counts as changed in place.
 */
package app.epg;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Global search and the profile list refresh their lists through DiffCallback. */
public class SearchDiffTest {

    /**
     * Sums the item counts of each kind of update, so a single range of three inserts adds three
     * to inserted.
     */
    private static final class Counter implements ListUpdateCallback {
        int inserted, removed, moved, changed;
        @Override public void onInserted(int position, int count) { inserted += count; }
        @Override public void onRemoved(int position, int count) { removed += count; }
        @Override public void onMoved(int fromPosition, int toPosition) { moved++; }
        @Override public void onChanged(int position, int count, Object payload) { changed += count; }
    }

    private static SearchHit hit(String type, String id) {
        SearchHit h = new SearchHit();
        h.type = type;
        h.id = id;
        return h;
    }

    private static FilmEntity film(int id) {
        FilmEntity f = new FilmEntity();
        f.id = id;
        return f;
    }

    /**
     * Both lists are copied into fresh ArrayLists before DiffCallback receives them. Move
     * detection is off, so an item that changes position is reported as a removal plus an
     * insertion.
     */
    private static Counter diff(List<?> oldItems, List<?> newItems, int mode) {
        Counter c = new Counter();
        DiffUtil.calculateDiff(new DiffCallback(new ArrayList<>(oldItems), new ArrayList<>(newItems), mode), false)
                .dispatchUpdatesTo(c);
        return c;
    }

    @Test
    public void searchRefreshKeepsHitsWithTheSameKey() {
        // The same search hit and the same film stay; only the dropped and the new hit change.
        FilmEntity kept = film(7);
        // Old [channel 1, channel 2, film 7] becomes new [channel 1, film 7, film 2]. Channel 2 is
        // removed and film 2 is inserted, because its type differs even though its id is the same.
        // Film 7 and channel 1 match with equal contents, so nothing is counted as changed.
        Counter c = diff(Arrays.asList(hit("channel", "1"), hit("channel", "2"), kept),
                Arrays.asList(hit("channel", "1"), kept, hit("film", "2")), 0);
        assertEquals(1, c.removed);
        assertEquals(1, c.inserted);
        assertEquals(0, c.changed);
        // A film with another id is another item.
        c = diff(Arrays.asList(film(7)), Arrays.asList(film(8)), 0);
        assertEquals(1, c.removed);
        assertEquals(1, c.inserted);
    }

    @Test
    public void profileListComparesUserIdThenNameAndAvatar() {
        UserEntity a = new UserEntity("Anna", "a1");
        a.userId = 1;
        UserEntity renamed = new UserEntity("Anne", "a1");
        renamed.userId = 1;
        // Same user id with a new name: changed in place, the trailing add slot untouched.
        Counter c = diff(Arrays.asList(a), Arrays.asList(renamed), 1);
        assertEquals(1, c.changed);
        assertEquals(0, c.inserted + c.removed);
        UserEntity b = new UserEntity("Bob", "b1");
        b.userId = 2;
        // Appending a second user gives exactly one insertion, and the existing row matches itself
        // unchanged.
        c = diff(Arrays.asList(a), Arrays.asList(a, b), 1);
        assertEquals(1, c.inserted);
        assertEquals(0, c.changed + c.removed);
    }
}
