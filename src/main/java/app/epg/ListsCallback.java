package app.epg;

import java.util.List;

/** The three parsed lists of a playlist update; the same callback as ParsedItemsListener.accept. */
public interface ListsCallback extends app.playlist.update.ParsedItemsListener {
    default void onListsLoaded(List first, List second, List third) {
        accept(first, second, third);
    }
}
