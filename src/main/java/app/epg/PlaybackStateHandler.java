/*
 * Deferred callback that scrolls a section holder to a stored value. It acts only if the adapter's
 * pendingItemId and requestCounter still equal the values captured at creation. A newer request or
 * item turns it into a no-op, and the request number is passed to scrollToItem.
 */
package app.epg;

public final class PlaybackStateHandler implements ResultCallback2 {
    public final FilmsListAdapter adapter;
    public final long stateId;
    public final int sessionId;
    public final int value;
    public PlaybackStateHandler(FilmsListAdapter adapter, long stateId, int sessionId, int value) {
        this.adapter = adapter;
        this.stateId = stateId;
        this.sessionId = sessionId;
        this.value = value;
    }
    @Override
    public final void onResult(SectionViewHolder2 holder) {
        FilmsListAdapter adapter1 = adapter;
        // Only act if the adapter state has not changed since this handler was created
        if (adapter1.pendingItemId == stateId && adapter1.requestCounter == sessionId) {
            holder.scrollToItem(value, sessionId);
        }
    }
}
