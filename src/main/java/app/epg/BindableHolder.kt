package app.epg

import android.content.Context
import android.widget.ImageView
import com.albevo.wave_iptv.AppDatabase
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * State a list keeps beside its adapter: the database its rows look labels up in, the
 * subscriptions of those lookups (released together with [disposables]), and the paging state of
 * a list that loads its items page by page (the actor credits).
 */
class BindableHolder(context: Context) {
    @JvmField val database: AppDatabase = AppDatabase.getInstance(context.applicationContext ?: context)!!
    @JvmField val disposables = CompositeDisposable()

    /** Paging: whether more pages may be asked for, the keys and requests in flight. */
    @JvmField var enabled = false
    @JvmField val pendingKeys: MutableSet<String> = HashSet()
    @JvmField val pendingQueue: ArrayDeque<String> = ArrayDeque()
    @JvmField var activeRequests = 0
    @JvmField var fetching = false
    @JvmField var hasMore = false

    companion object {
        /** False once the screen holding [view] is finishing: no image is loaded into it then. */
        @JvmStatic
        fun canLoadImage(view: ImageView): Boolean = EpisodeAdapter.isActivityAlive(view)
    }
}
