package app.epg;

/**
 * Callbacks for resetting, showing and hiding.
 */
public interface ItemActionCallbacks {
    void onReset();

    void onShow();

    void onHide();
}
