/*
 * Callback taking three raw lists named channels, filmsTail and seriesHead in one call.
 */
package app.playlist.update;

import java.util.List;

public interface ParsedItemsListener {
    void accept(List channels, List filmsTail, List seriesHead);
}
