/*
 * Type 0 loads a Lottie composition for the view's raw resource key, using the cache key only when
 * the view caches compositions. Any other type hands out the next job scheduler id stored in a
 * WorkDatabase preference, with key as the upper bound.
 */
package app.startup

import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.Preference

import com.airbnb.lottie.LottieAnimationView

import java.util.concurrent.Callable

import lc.ConnectionMenuHolder

class JobIdGenerator(
    private val componentContext: Any,
    private val key: Int,
    private val type: Int
) : Callable<Any> {
    override fun call(): Any? {
        when (type) {
            0 -> {
                val animationView = componentContext as LottieAnimationView
                return if (animationView.cacheComposition) {
                    CompositionLoader.loadCompositionFromCache(
                        animationView.context,
                        key,
                        CompositionLoader.rawResCacheKey(key, animationView.context)
                    )
                } else {
                    CompositionLoader.loadCompositionFromCache(animationView.context, key, null)
                }
            }

            else -> {
                val settings2 = componentContext as ConnectionMenuHolder

                val db = settings2.database as WorkDatabase
                // A missing preference reads as 0.
                val nextId = db.preferenceDao().getLongValue("next_job_scheduler_id")?.toInt() ?: 0

                // The stored successor wraps to 0 at Int.MAX_VALUE, so the +1 cannot overflow. For
                // example, a stored 5 with key 10 returns 5 and stores 6.
                val next = if (nextId == Int.MAX_VALUE) 0 else nextId + 1
                db.preferenceDao().insertPreference(Preference("next_job_scheduler_id", next.toLong()))

                // Outside 0..key, for example a stored 11 with key 10, the call returns 0 and
                // overwrites the stored value with 1, so the next call returns 1.
                return if (nextId >= 0 && nextId <= key) {
                    nextId
                } else {
                    (settings2.database as WorkDatabase).preferenceDao()
                        .insertPreference(Preference("next_job_scheduler_id", 1L))
                    0
                }
            }
        }
    }

}
