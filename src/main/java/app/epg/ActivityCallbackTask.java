package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Forwards an item action to the adapter's listener, then lets the adapter
 * close whatever it had open for that item.
 */
public final class ActivityCallbackTask implements Runnable {

    /** Adapter whose listener is invoked. */
    public final FilmsAdapter owner;

    /** The item passed to the listener. */
    public final Object item;

    /**
     * The options popup's entries (OptionsPopupTask): 0 removes the item from the history, 1 plays
     * it, anything else opens its page.
     */
    public final int callbackType;

    public ActivityCallbackTask(FilmsAdapter owner, Object item, int callbackType) {
        this.owner = owner;
        this.item = item;
        this.callbackType = callbackType;
    }

    @Override
    public final void run() {
        // The listener is cast to FilmsActivity, so any other listener type fails here with a
        // ClassCastException.
        FilmsAdapter adapter = this.owner;
        Object listener = adapter.extraListener;
        if (listener != null) {
            switch (this.callbackType) {
                case 0:
                    ((FilmsActivity) listener).runItemAction(this.item);
                    break;
                case 1:
                    ((FilmsActivity) listener).playItem(this.item);
                    break;
                default:
                    ((FilmsActivity) listener).openDetailsPage(this.item);
                    break;
            }
        }
        // Runs even when no listener is set, so the popup is closed whether or not the action was
        // delivered.
        adapter.dismissPopup();
    }
}
