package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

import java.util.regex.Pattern;

/**
 * Dialog click listener that dismisses the dialog, validates the M3U URL,
 * shows a warning toast and starts loading the playlist.
 * A validation failure is reported through the activity.
 */
public final class M3uLoadClickListener implements DialogInterface.OnClickListener {

    public final M3ULoadingActivity activity;
    public final String url;
    public final String title;
    public final long playlistId;

    public M3uLoadClickListener(M3ULoadingActivity activity, String url, String title, long playlistId) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        this.playlistId = playlistId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = this.url;
        String title = this.title;
        long playlistId = this.playlistId;
        Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
        M3ULoadingActivity activity = this.activity;
        activity.getClass();
        // The dialog is dismissed before validation, so a rejected URL is reported by the activity
        // rather than by keeping the dialog open.
        dialog.dismiss();
        try {
            // Throws DetailedException on a bad URL; the toast and loading below are then
            // skipped.
            activity.checkUrlFormat(url);
            AppUtils.makeToast(activity, activity.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl), 1).show();
            // The three null arguments are passed through unchanged; the playlist id ties the load
            // to an existing entry.
            activity.startLoading(url, title, activity.getString(R.string.text_m3u_type), null, null, null, playlistId);
        } catch (DetailedException e) {
            activity.showValidationError(e.message);
        }
    }
}
