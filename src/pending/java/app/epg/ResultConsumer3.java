/*
 * Consumer for an asynchronous Boolean result tied to a search view holder. The result is used
 * only if the holder still shows the same key and its selectedIndex still equals the version
 * captured at creation. In that case the result is cached under the key and sets the favorite
 * visibility. All three modes do the same work.
 */
package app.epg;

import java.util.function.Consumer;

public final class ResultConsumer3 implements Consumer {
    public final int mode;
    public final ResponseCache cache;
    public final String key;
    public final GlobalSearchViewHolder request;
    public final int version;

    public ResultConsumer3(ResponseCache cache, String key, GlobalSearchViewHolder request, int version, int mode) {
        this.mode = mode;
        this.cache = cache;
        this.key = key;
        this.request = request;
        this.version = version;
    }

    @Override
    public final void accept(Object value) {
        int mode = this.mode;
        int version = this.version;
        String key = this.key;
        ResponseCache responseCache = this.cache;
        // The value must be a Boolean; any other type fails this cast.
        Boolean result = (Boolean) value;
        switch (mode) {
            case 0:
                responseCache.getClass();
                GlobalSearchViewHolder globalSearchViewHolder = this.request;
                // Stale results are dropped without being cached. For example, with key "news" and
                // version 2, a reply that arrives after the holder has moved to another text or
                // index changes nothing.
                if (key.equals(globalSearchViewHolder.lastText) && globalSearchViewHolder.selectedIndex == version) {
                    responseCache.results.put(key, result);
                    globalSearchViewHolder.setFavoriteVisible(result);
                    return;
                }
                return;
            case 1:
                responseCache.getClass();
                GlobalSearchViewHolder globalSearchViewHolder2 = this.request;
                if (key.equals(globalSearchViewHolder2.lastText) && globalSearchViewHolder2.selectedIndex == version) {
                    responseCache.results.put(key, result);
                    globalSearchViewHolder2.setFavoriteVisible(result);
                    return;
                }
                return;
            default:
                responseCache.getClass();
                GlobalSearchViewHolder globalSearchViewHolder3 = this.request;
                if (key.equals(globalSearchViewHolder3.lastText) && globalSearchViewHolder3.selectedIndex == version) {
                    responseCache.results.put(key, result);
                    globalSearchViewHolder3.setFavoriteVisible(result);
                    return;
                }
                return;
        }
    }
}
