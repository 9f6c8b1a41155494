/*
 * Receives an asynchronous result for the actor details screen and passes it to runOnUiThread
 * inside an ActorResultTask, casting it to a List when resultKind is 0 and to PersonDetails for
 * any other kind.
 */
package app.epg;

import app.api.PersonDetails;
import com.albevo.wave_iptv.ActorDetailsActivity;

import java.util.List;
import java.util.function.Consumer;

public final class ActorResultConsumer implements Consumer {
    public final int resultKind;
    public final ActorDetailsActivity activity;

    public ActorResultConsumer(ActorDetailsActivity activity, int resultKind) {
        this.resultKind = resultKind;
        this.activity = activity;
    }

    @Override public void accept(Object result) {
        switch (resultKind) {
            case 0:
                // Task kind 1 carries the list; task kind 2 below carries the person details.
                activity.runOnUiThread(new ActorResultTask(activity, (List) result, 1));
                return;
            default:
                activity.runOnUiThread(new ActorResultTask(activity, (PersonDetails) result, 2));
                return;
        }
    }
}
