/*
 * Opens the list item at the tapped row's index through the owner's activity, then closes the
 * dialog.
 */
package handlers;

import android.content.DialogInterface;

import app.epg.MoreInfoHolder;

import java.util.List;

/** Chooser dialog of the more-info screen: the picked row opens that item. */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    private final List items;
    private final MoreInfoHolder owner;

    public ChoiceClickListener(List items, MoreInfoHolder owner) {
        this.items = items;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button ids are negative (BUTTON_POSITIVE is -1), so only a real row index reaches the
        // list; anything else just closes.
        if (which >= 0 && which < items.size()) {
            owner.activity.openContentItem(items.get(which));
        }
        dialog.dismiss();
    }
}
