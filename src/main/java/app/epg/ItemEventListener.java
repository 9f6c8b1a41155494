package app.epg;

import android.view.View;

/**
 * Interface pour gérer les événements sur les éléments des cartes.
 */
public interface ItemEventListener {
    /**
     * hasFocus is true when the view gains focus and false when it loses it.
     */
    void onItemFocusChange(View view, Object item, boolean hasFocus);
    void onItemClick(View view, Object item);
    /**
     * Returns true when the long click was consumed.
     */
    boolean onItemLongClick(View view, Object item);
}
