package app.epg;

import android.view.View;

// Notifié lorsqu'un élément reçoit ou perd le focus.
public interface FocusCallback {

        /**
         * Reports focus gains and losses for the item at the given position.
         */
        void onItemFocusChanged(int position, View itemView, boolean hasFocus);

}
