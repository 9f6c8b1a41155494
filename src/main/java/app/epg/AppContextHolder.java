/*
 * Returns the application-wide context from the application's static instance reference, and
 * throws IllegalStateException if the instance or its context is not yet available.
 */
package app.epg;

import android.content.Context;

import com.albevo.wave_iptv.MyApplication;

public final class AppContextHolder {
    public static Context getAppContext() {
        Context instance = MyApplication.instanceRef;
        Context applicationContext = instance != null ? instance.getApplicationContext() : null;
        if (applicationContext != null) {
            return applicationContext;
        }
        throw new IllegalStateException("MyApplication instance not initialised");
    }
}
