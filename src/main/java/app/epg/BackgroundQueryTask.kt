/*
 * Runs a custom-group entry update as a Callable, so it can be executed off the caller's thread.
 * The public constructor captures a group name, a repository, a time window and a set of ids, and
 * call() hands them to the repository's entry DAO.
 */
package app.epg

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupSection
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.Callable
import app.customgroups.CustomGroupRepository

class BackgroundQueryTask private constructor(
    private val kind: Int,
    private val query: String?,
    private val sinceMs: Long,
    private val untilMs: Long,
    private val target: Any?,
    private val extra: Any?
) : Callable<Any?> {
    /**
     * Kind 1 removes the given content ids from the custom group under a normalized key and returns
     * how many entries went.
     */
    constructor(query: String, repo: CustomGroupRepository, sinceMs: Long, untilMs: Long, set: LinkedHashSet<*>) : this(1, query, sinceMs, untilMs, repo, set)

    /**
     * The when has only an else branch, so every kind, not just 1, runs the update.
     */
    override fun call(): Any? = when (this.kind) {
        else -> {
            // query must be non-null or !! throws; trimming and uppercasing with Locale.ROOT turns
            // " news " into "NEWS" whatever the device locale.
            val key = query!!.trim().uppercase(Locale.ROOT)
            val repo = target as CustomGroupRepository
            val items = (extra as LinkedHashSet<*>).toList()
            (repo.customGroupEntryDao as CustomGroupEntryDao).updateFromList(sinceMs, untilMs, key, items)
        }
    }
}
