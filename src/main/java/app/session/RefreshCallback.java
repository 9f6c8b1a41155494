package app.session;

import androidx.leanback.widget.c0_2;

import app.content.RowCallback;
import app.device.DeviceRegistration;
import app.epg.AppPrefs;

/**
 * Remote premium check started by cloud sync: applies the answer as the resume check does, then
 * runs the sync's continuation on the main thread whatever the outcome.
 */
public final class RefreshCallback implements RowCallback {
    public final SubscriptionManager manager;
    public final DeviceRegistration registration;
    public final String accessCode;
    public final Runnable onComplete;

    public RefreshCallback(SubscriptionManager manager, DeviceRegistration registration, String accessCode, Runnable onComplete) {
        this.manager = manager;
        this.registration = registration;
        this.accessCode = accessCode;
        this.onComplete = onComplete;
    }

    @Override
    public void onRowUpdated(c0_2 row) {
        new SubscriptionCallback(manager, registration, accessCode, 1).onRowUpdated(row);
        SubscriptionManager.runOnMainThread(onComplete);
    }

    @Override
    public void onDataLoaded(AppPrefs failure) {
        new SubscriptionCallback(manager, registration, accessCode, 1).onDataLoaded(failure);
        SubscriptionManager.runOnMainThread(onComplete);
    }
}
