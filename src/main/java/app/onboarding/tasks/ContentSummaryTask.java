/*
 * Runnable posted to the UI thread that ends the import flow for the given counts. Mode 0 builds a
 * non-cancelable summary dialog and shows only the rows whose count is above zero. It wires the OK
 * button to a DialogClickListener with mode 4 and, three seconds later, runs a
 * PlaylistLoadRunnable with mode 1 on the same dialog. Any other mode records completion with the
 * analytics tracker, then starts the films screen or the EPG screen and finishes the activity.
 */
package app.onboarding.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

/**
 * Mode 0 : affiche le dialog résumé du contenu intégré.
 * Autre mode : navigue vers FilmsActivity si des films sont présents,
 * sinon vers MainActivity2 (EPG).
 */
public final class ContentSummaryTask implements Runnable {

    public final AppIntroActivity activity;
    public final ContentCounts counts;
    /**
     * 0 shows the summary; any other value navigates.
     */
    public final int mode;

    public ContentSummaryTask(AppIntroActivity activity, ContentCounts counts, int mode) {
        this.activity = activity;
        this.counts = counts;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_content_summary, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);
                // Back presses and taps outside the dialog do not close it.
                builder.setCancelable(false);
                AppCompatDialog dialog = builder.create();

                TextView tvFilmsCount = view.findViewById(R.id.tvFilmsCount);
                TextView tvSeriesCount = view.findViewById(R.id.tvSeriesCount);
                TextView tvChannelsCount = view.findViewById(R.id.tvChannelsCount);
                LinearLayout llFilmsStats = view.findViewById(R.id.llFilmsStats);
                LinearLayout llSeriesStats = view.findViewById(R.id.llSeriesStats);
                LinearLayout llChannelsStats = view.findViewById(R.id.llChannelsStats);
                Button btnSummaryOk = view.findViewById(R.id.btnSummaryOk);

                // A zero count leaves its row as the layout defines it; the singular string is
                // used for exactly 1 and the plural above that, so 1 reads singular and 2 reads
                // plural.
                if (counts.filmCount > 0) {
                    llFilmsStats.setVisibility(View.VISIBLE);
                    tvFilmsCount.setText(counts.filmCount + " " + (counts.filmCount > 1 ? activity.getString(R.string.content_films_plural) : activity.getString(R.string.content_films_singular)));
                }
                if (counts.seriesCount > 0) {
                    llSeriesStats.setVisibility(View.VISIBLE);
                    tvSeriesCount.setText(counts.seriesCount + " " + (counts.seriesCount > 1 ? activity.getString(R.string.content_series_plural) : activity.getString(R.string.content_series_singular)));
                }
                if (counts.channelCount > 0) {
                    llChannelsStats.setVisibility(View.VISIBLE);
                    tvChannelsCount.setText(counts.channelCount + " " + (counts.channelCount > 1 ? activity.getString(R.string.content_channels_plural) : activity.getString(R.string.content_channels_singular)));
                }

                // The OK button gets its own listener with mode 4, separate from the delayed
                // runnable below.
                btnSummaryOk.setOnClickListener(new DialogClickListener(activity, dialog, 4));
                dialog.show();
                Log.d("AppIntroActivity", "Content summary dialog shown");

                // Posted on the main looper right after show; the handler is not kept, so this
                // runs after 3000 ms whether or not OK was pressed.
                new Handler(Looper.getMainLooper()).postDelayed(new PlaylistLoadRunnable(activity, dialog, 1), 3000L);
                break;
            }
            default: {
                Log.d("AppIntroActivity", "Navigation UI thread - début");
                // Completion and main-interface reach are tracked in both branches before the new
                // screen starts.
                activity.analyticsTracker.trackOnboardingCompleted();
                // Only the film count decides: series or channels alone lead to the EPG screen.
                if (counts.filmCount > 0) {
                    Log.d("AppIntroActivity", "Navigation vers FilmsActivity - contenu VOD disponible");
                    activity.analyticsTracker.trackMainInterfaceReached();
                    Intent intent = new Intent(activity, FilmsActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    // Called right after startActivity and finish so the switch between the two
                    // screens uses a fade.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Log.d("AppIntroActivity", "Navigation vers MainActivity2 (EPG) - aucun film détecté");
                    activity.analyticsTracker.trackMainInterfaceReached();
                    Intent intent2 = new Intent(activity, MainActivity2.class);
                    // Tells MainActivity2 which section to open.
                    intent2.putExtra("navigateTo", "epg");
                    activity.startActivity(intent2);
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                Log.d("AppIntroActivity", "Navigation UI thread - intent lancé et finish() appelé");
                break;
            }
        }
    }
}
