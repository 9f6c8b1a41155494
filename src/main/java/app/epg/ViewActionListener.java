/*
 * Callback that receives a view, an action string and a guide schedule.
 */
package app.epg;

import com.albevo.wave_iptv.ProgramGuideSchedule;

import android.view.View;

public interface ViewActionListener {
    boolean onViewAction(View view, String str, ProgramGuideSchedule programGuideSchedule);
}
