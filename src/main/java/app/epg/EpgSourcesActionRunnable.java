/*
 * Runs one of three follow-up actions for a source string on the advanced EPG sources screen,
 * chosen by kind. Kind 0 starts an EPG-only update and then returns the primary URL. Kind 1 only
 * returns it. Any other value opens the edit dialog with no source object, index -1, the string
 * and true.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.UpdateService;

import app.util.AppUtils;

public final class EpgSourcesActionRunnable implements Runnable {
    public final String value;
    public final EpgSourcesAdvancedActivity activity;
    public final int kind;

    public EpgSourcesActionRunnable(EpgSourcesAdvancedActivity epgSourcesAdvancedActivity, String value, int kind) {
        this.kind = kind;
        this.activity = epgSourcesAdvancedActivity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.value;
        EpgSourcesAdvancedActivity epgSourcesAdvancedActivity = this.activity;
        switch (this.kind) {
            case 0:
                int index = EpgSourcesAdvancedActivity.DEFAULT_STATE;
                epgSourcesAdvancedActivity.getClass();
                // Start an EPG-only update
                try {
                    // Only update_epg is true, so films, series and channels are not refreshed,
                    // and keep_favorites is passed as true. If the service fails to start, only an
                    // error toast is shown, and returnPrimaryUrl below still runs.
                    Intent intent = new Intent(epgSourcesAdvancedActivity, UpdateService.class);
                    intent.setAction("com.albevo.wave_iptv.UPDATE_ACTION");
                    intent.putExtra("update_films", false);
                    intent.putExtra("update_series", false);
                    intent.putExtra("update_channels", false);
                    intent.putExtra("update_epg", true);
                    intent.putExtra("keep_favorites", true);
                    epgSourcesAdvancedActivity.startService(intent);
                } catch (Exception e) {
                    AppUtils.makeCustomToast(epgSourcesAdvancedActivity, epgSourcesAdvancedActivity.getString(R.string.epg_sources_advanced_update_prompt_error), 0).show();
                }
                epgSourcesAdvancedActivity.returnPrimaryUrl(str);
                return;
            case 1:
                int index2 = EpgSourcesAdvancedActivity.DEFAULT_STATE;
                epgSourcesAdvancedActivity.returnPrimaryUrl(str);
                return;
            default:
                int index3 = EpgSourcesAdvancedActivity.DEFAULT_STATE;
                // The string is passed to the dialog as its prefilled value.
                epgSourcesAdvancedActivity.showEditSourceDialog(null, -1, str, true);
                return;
        }
    }
}
