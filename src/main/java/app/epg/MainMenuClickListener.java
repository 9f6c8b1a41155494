package app.epg;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

/**
 * onClick listeners for menu buttons in {@link com.albevo.wave_iptv.MainActivity2}.
 *
 * <ul>
 *   <li>Mode 0: shows a toast for Channels selection</li>
 *   <li>Mode 1: shows a toast for Series selection</li>
 *   <li>Any other mode: starts {@link com.albevo.wave_iptv.FilmsActivity}</li>
 * </ul>
 */
public final class MainMenuClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity2 activity;

    public MainMenuClickListener(MainActivity2 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 and 1 only show a short toast; every other value, including negatives, opens
        // FilmsActivity.
        switch (mode) {
            case 0:
                Context context = this.activity;
                AppUtils.makeToast(context, context.getString(R.string.toast_channels_selected), 0).show();
                break;
            case 1:
                Context context1 = this.activity;
                AppUtils.makeToast(context1, context1.getString(R.string.toast_series_selected), 0).show();
                break;
            default:
                // The activity itself is the Context for the intent.
                activity.startActivity(new Intent(activity, FilmsActivity.class));
                break;
        }
    }
}
