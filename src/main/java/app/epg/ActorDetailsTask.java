/*
 * Runnable that applies one of two UI updates to an actor details screen, chosen by action: action
 * 0 ends loading and shows the no-content-for-this-actor message, and any other value moves focus
 * into the credits list.
 */
package app.epg;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.R;

public final class ActorDetailsTask implements Runnable {
    public final int action;
    public final ActorDetailsActivity activity;

    public ActorDetailsTask(ActorDetailsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ActorDetailsActivity activity = this.activity;
        switch (action) {
            // The loading state is turned off before the empty message is shown, so the screen
            // never shows both at once.
            case 0:
                activity.setLoading(false);
                activity.showEmpty(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur));
                return;
            default:
                // Focus is requested only if focus is not already inside the credits list, so a
                // focused child keeps it.
                if (activity.creditsList == null || activity.creditsList.hasFocus()) {
                    return;
                }
                activity.creditsList.requestFocus();
                return;
        }
    }
}
