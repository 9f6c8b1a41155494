package compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Starts a service in the foreground where the platform needs it. */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static ComponentName startForegroundService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
        return intent.getComponent();
    }
}
