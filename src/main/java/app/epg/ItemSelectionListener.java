/*
 * Callback interface that takes a single selected ChannelEntry.
 */
package app.epg;

import app.zalririx.ChannelEntry;

public interface ItemSelectionListener {
    void onItemSelected(ChannelEntry entry);
}
