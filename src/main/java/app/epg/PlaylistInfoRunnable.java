/*
 * Runs off the UI thread, blocks on the API's account-info future, then posts a UI update through
 * the fragment's uiHandler. Mode 0 turns the request's duration into a quality label. Any other
 * mode reads user_info.exp_date, stores the formatted date and its millis in
 * PlaylistGeneralFragment's static fields, and posts the days remaining. Failures and missing data
 * post a PlaylistUpdateRunnable whose mode tells the cases apart.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;

import app.api.IptvApi;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Background task for {@link PlaylistGeneralFragment}.
 * Mode 0 times an account-info request and reports the connection quality;
 * other modes load the account's expiration date.
 */
public final class PlaylistInfoRunnable implements Runnable {

    public final int mode;
    public final PlaylistGeneralFragment fragment;
    public final IptvApi request;

    public PlaylistInfoRunnable(PlaylistGeneralFragment fragment, IptvApi request, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:  {
                IptvApi request = this.request;
                PlaylistGeneralFragment fragment = this.fragment;
                try {
                    // The timing covers the whole blocking call, so both the network wait and the
                    // response handling count toward elapsed.
                    long startMillis = System.currentTimeMillis();
                    JSONObject object = (JSONObject) request.getAccountInfo().get();
                    long elapsed = System.currentTimeMillis() - startMillis;
                    // The bands are half-open: under 500 ms gives text_excellent, 500 to 999 gives
                    // text_bon, 1000 to 1999 gives text_moyen, and 2000 or more gives text_lent.
                    // For example, 1200 ms gives text_moyen.
                    String quality;
                    // Rate the response time of the request
                    if (elapsed < 500L) {
                        fragment.isAdded();
                        quality = fragment.getString(R.string.text_excellent);
                    } else if (elapsed < 1000L) {
                        fragment.isAdded();
                        quality = fragment.getString(R.string.text_bon);
                    } else if (elapsed < 2000L) {
                        fragment.isAdded();
                        quality = fragment.getString(R.string.text_moyen);
                    } else {
                        fragment.isAdded();
                        quality = fragment.getString(R.string.text_lent);
                    }
                    fragment.uiHandler.post(new androidx.media3.exoplayer.video.k_2(fragment, quality, elapsed, 6));
                } catch (Exception e) {
                    // Any exception, including a failed or interrupted future, posts mode 3
                    // instead of a quality label.
                    fragment.uiHandler.post(new PlaylistUpdateRunnable(fragment, 3));
                }
                return;
            }
            default: {
                IptvApi request = this.request;
                PlaylistGeneralFragment fragment = this.fragment;
                fragment.getClass();
                try {
                    JSONObject object = (JSONObject) request.getAccountInfo().get();
                    if (object != null && object.has("user_info")) {
                        String expDate = object.getJSONObject("user_info").optString("exp_date", "");
                        if (!expDate.isEmpty()) {
                            // exp_date is in seconds and is scaled to millis here. A non-numeric
                            // value throws NumberFormatException, which goes to the catch below.
                            long expMillis = Long.parseLong(expDate) * 1000L;
                            // Style 2 is DateFormat.MEDIUM, formatted in the default locale.
                            PlaylistGeneralFragment.expirationText = DateFormat.getDateInstance(2, Locale.getDefault())
                                    .format(new Date(expMillis));
                            PlaylistGeneralFragment.expirationMillis = expMillis;
                            // Integer division truncates toward zero: 36 hours ahead gives 1, 10
                            // hours ahead gives 0, and a date already past gives zero or a
                            // negative count.
                            long daysLeft = (expMillis - System.currentTimeMillis()) / 86400000L;
                            fragment.uiHandler.post(new ExpiryTextUpdater(fragment, daysLeft, 1));
                            return;
                        }
                    }
                    // Reached when user_info is absent or exp_date is empty; mode 0 marks missing
                    // data.
                    fragment.uiHandler.post(new PlaylistUpdateRunnable(fragment, 0));
                } catch (Exception e) {
                    Log.e("PlaylistGeneralFragment", "Erreur lors du chargement des informations d'expiration", e);
                    // Mode 1 marks a failed request or parse, as opposed to missing data.
                    fragment.uiHandler.post(new PlaylistUpdateRunnable(fragment, 1));
                }
                return;
            }
        }
    }
}
