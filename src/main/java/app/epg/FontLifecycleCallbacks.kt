/*
 * Reapplies the application's global font preference to an activity when it is created, started
 * and resumed, so one launch applies it up to three times. Pause, saving state and destruction do
 * nothing.
 */
package app.epg

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util.AppScopeHolder
import com.albevo.wave_iptv.MyApplication

/**
 * Keeps the application only so it can call its font method. The callbacks run only after they are
 * registered with the Application.
 */
class FontLifecycleCallbacks(val application: MyApplication) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        application.applyGlobalFontPreference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        application.applyGlobalFontPreference(activity)
        AppScopeHolder.appScope
    }

    override fun onActivityResumed(activity: Activity) {
        application.applyGlobalFontPreference(activity)
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        AppScopeHolder.appScope
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

}
