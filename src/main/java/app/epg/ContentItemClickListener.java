/*
 * Handles a tap on a row of a content list dialog. Once the time gate has passed, the item at the
 * tapped position is opened through the owner's activity and the dialog is dismissed.
 */
package app.epg;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.List;

public final class ContentItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * SystemClock uptime in milliseconds before which taps are dropped; a value of 0 or less turns
     * the gate off.
     */
    public final long enabledAfterMillis;
    public final List availableItems;
    public final MoreInfoHolder owner;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ContentItemClickListener(ContentMoreInfoActivity activity, long enabledAfterMillis, List items, MoreInfoHolder owner, androidx.appcompat.app.AlertDialog dialog) {
        this.enabledAfterMillis = enabledAfterMillis;
        this.availableItems = items;
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        long enabledAfterMillis = this.enabledAfterMillis;
        // Ignore clicks that arrive before the dialog is ready to accept them.
        if (enabledAfterMillis <= 0 || SystemClock.uptimeMillis() >= enabledAfterMillis) {
            // Positions outside the list are ignored, and the dialog stays open.
            if (position >= 0) {
                List<?> list = this.availableItems;
                if (position < list.size()) {
                    Object item = list.get(position);
                    this.owner.activity.openContentItem(item);
                    this.dialog.dismiss();
                }
            }
        }
    }
}
