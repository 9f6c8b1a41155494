/*
 * Creates or fetches a service from the storage manager's context, chosen by kind: 0 database, 1
 * content policy repository, 2 recording manager, 3 search index, any other value the session
 * manager. Kinds 1 and 2 build a new object per call; the rest use getInstance.
 */
package app.content

import app.recording.RecordingManager
import app.session.SessionManager
import app.util.SearchIndexManager
import com.albevo.wave_iptv.AppDatabase

class ServiceFactory(private val manager: StorageManager, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> AppDatabase.getInstance(manager.appContext)
            1 -> ContentPolicyRepository(manager.appContext)
            2 -> RecordingManager(manager.appContext)
            3 -> SearchIndexManager.getInstance(manager.appContext)
            else -> SessionManager.getInstance(manager.appContext)
        }
    }
}
