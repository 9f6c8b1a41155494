/*
 * Maps a map of counts to a Single that runs a GroupLoadTask3 for the fragment's time window. The
 * Single is set to run on the RxJava io scheduler when subscribed.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgCountsMapper(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long
) : Function1<Map<String, Int>, Any?> {
    override fun invoke(countsMap: Map<String, Int>): Any? {
        val task = GroupLoadTask3(countsMap, fragment, startTime, endTime, 0)
        @Suppress("UNCHECKED_CAST")
        val callable = task as java.util.concurrent.Callable<Any>
        // fromCallable defers the work, so nothing runs until something subscribes.
        return io.reactivex.rxjava3.core.Single.fromCallable(callable).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
    }
}
