/*
 * Returns one of the activity's view-model objects on each call: kind 0 gives the default factory,
 * 1 the store, any other value the creation extras.
 */
package app.epg

import com.albevo.wave_iptv.MainActivity2
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ActivityViewModelAccessor(
    val activity: MainActivity2,
    val kind: Int
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
