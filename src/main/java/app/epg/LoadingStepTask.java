/*
 * Runs one step of LoadingActivity, chosen by step. Step 0 reads the data bundle and the
 * next_activity class name from the intent and builds the pending intent. It then loads
 * credentials and opens series or movie content according to the bundle's type, reporting each
 * failure through showError. Steps 1 and 2 mark the animation done, any other step marks the data
 * ready, and each then calls launchWhenReady.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.R;

public final class LoadingStepTask implements Runnable
{
    public final int step;
    public final LoadingActivity activity;
    public LoadingStepTask(LoadingActivity activity, int step)
    {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        LoadingActivity activity = this.activity;
        switch (step)
        {
            case 0:
            try
            {
                activity.extras = activity.getIntent().getBundleExtra("data");
                String nextActivity = activity.getIntent().getStringExtra("next_activity");
                // Both the bundle and the class name are required, and a missing one stops the
                // step with an error.
                if (activity.extras == null || nextActivity == null)
                {
                    activity.showError("Donn\u00e9es d'intention manquantes");
                    return;
                }
                // Class.forName resolves the name taken from the intent, and an unknown name lands
                // in the ClassNotFoundException branch.
                activity.pendingIntent = new Intent(activity, Class.forName(nextActivity));
                activity.loadCredentials();
            }
            catch (ClassNotFoundException e)
            {
                activity.showError(activity.getString(R.string.error_lors_de_initialisation));
                return;
            }
            try
            {
                // A missing type reads as empty and leads to the unsupported-type error.
                String contentType = activity.extras.getString("type", "");
                if ("series".equals(contentType))
                {
                    activity.openSeries();
                }
                else if ("movie".equals(contentType))
                {
                    activity.openMovie();
                }
                else
                {
                    activity.showError(activity.getString(R.string.error_type_contenu_non_supporte));
                    return;
                }
            }
            catch (Exception e)
            {
                activity.showError(activity.getString(R.string.error_chargement));
                return;
            }
                return;
            case 1:
                activity.animationDone = true;
                activity.launchWhenReady();
                return;
            case 2:
                activity.animationDone = true;
                activity.launchWhenReady();
                return;
            default:
                activity.dataReady = true;
                activity.launchWhenReady();
                return;
        }
    }
}
