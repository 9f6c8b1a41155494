/*
 * Callback for a click on a list item, with its view and schedule.
 */
package app.epg;

import com.albevo.wave_iptv.ProgramGuideSchedule;

import android.view.View;

public interface ItemClickListener2 {
    void onItemClick(View view, ListItem item, ProgramGuideSchedule timeRange);
}
