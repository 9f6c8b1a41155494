package app.epg

import android.widget.Toast
import app.util.AppUtils
import app.util.DateUtils
import app.util.ServerTimeOffset
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Shared two-argument callback; k picks the branch and fixes the types of p1, p2 and context.
 */
class PreferenceChangeHandler2(
    private val context: Any?,
    private val k: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        // For k 0 and 1 this is an offset in minutes; otherwise it is a running count.
        val newMinutes = p1 as Int
        when (k) {
            0 -> {
                val follow = p2 as Boolean
                val frag = context as PreferencesFragment
                // Returns early while detached, because requireContext would throw.
                if (!frag.isAdded) return Unit
                val followEpg = AppUtils.isCatchupTimezoneFollowEpg(frag.requireContext())
                if (follow) {
                    // Already following the guide time, so no write and no toast happen.
                    if (followEpg) return Unit
                    val prefs = frag.requireContext().applicationContext
                        .getSharedPreferences("IPTVPrefs", 0)
                    if (!prefs.getBoolean("catchup_timezone_follow_epg", true)) {
                        androidx.media3.common.util.g_2.s(prefs, "catchup_timezone_follow_epg", true)
                    }
                    frag.updateCatchupOffsetLabel()
                    AppUtils.appMakeCustomToast(
                        frag.requireContext(),
                        frag.getString(R.string.prefs_catchup_offset_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                    return Unit
                }
                val currentOffset = AppUtils.getCatchupTimezoneOffset(frag.requireContext())
                // Skips the write when manual mode already holds this exact offset.
                if (!followEpg && currentOffset == newMinutes) return Unit
                frag.requireContext().applicationContext.getSharedPreferences("IPTVPrefs", 0)
                    .edit()
                    .putBoolean("catchup_timezone_follow_epg", false)
                    .putInt("catchup_timezone_manual_offset_minutes", newMinutes.coerceIn(-12 * 60, 14 * 60))
                    .apply()
                frag.updateCatchupOffsetLabel()
                AppUtils.appMakeCustomToast(
                    frag.requireContext(),
                    frag.getString(R.string.prefs_catchup_offset_updated),
                    Toast.LENGTH_SHORT
                ).show()
            }

            1 -> {
                val follow = p2 as Boolean
                val frag = context as PreferencesFragment
                // Loading first makes followSystem reflect what is stored before it is compared.
                ServerTimeOffset.loadPreferences(frag.requireContext())
                val currentFollow = ServerTimeOffset.followSystem
                val currentOffset = ServerTimeOffset.getManualOffsetMinutes(frag.requireContext())
                if (follow) {
                    if (currentFollow) return Unit
                    val prefs = ServerTimeOffset.loadPreferences(frag.requireContext())
                    if (!ServerTimeOffset.followSystem) {
                        ServerTimeOffset.followSystem = true
                        prefs.edit()
                            .putBoolean("epg_timezone_follow_system", true)
                            .remove("epg_timezone_id")
                            .apply()
                        ServerTimeOffset.refreshFromPreferences(prefs)
                        DateUtils.onTimezoneChanged()
                        ServerTimeOffset.notifyListeners()
                    }
                } else {
                    if (!currentFollow && newMinutes == currentOffset) return Unit
                    val prefs = ServerTimeOffset.loadPreferences(frag.requireContext())
                    // This range is narrower than the catchup one: -720 to 720 minutes.
                    val offset = newMinutes.coerceIn(-12 * 60, 12 * 60)
                    // Writes only on a real change, so listeners are not told twice.
                    if (ServerTimeOffset.followSystem || offset != ServerTimeOffset.offsetMinutes) {
                        ServerTimeOffset.offsetMinutes = offset
                        ServerTimeOffset.followSystem = false
                        prefs.edit()
                            .putInt("epg_timezone_offset_minutes", offset)
                            .putBoolean("epg_timezone_follow_system", false)
                            .remove("epg_timezone_id")
                            .apply()
                        // Refresh, then the date cache reset, then notify, so listeners read the
                        // new zone.
                        ServerTimeOffset.refreshFromPreferences(prefs)
                        DateUtils.onTimezoneChanged()
                        ServerTimeOffset.notifyListeners()
                    }
                }
                // The label refreshes even when nothing changed; the toast appears only while
                // attached.
                frag.updateTimezoneLabel()
                if (frag.isAdded) {
                    AppUtils.appMakeCustomToast(
                        frag.requireContext(),
                        frag.getString(R.string.prefs_timezone_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            else -> {
                // Folds over a context: counts matching elements and returns Int.MIN_VALUE on the
                // first mismatch.
                val accumulator = newMinutes
                val element = p2 as CoroutineContext.Element
                val key = element.key
                // The matching element from the collector's context, looked up by the same key.
                val element3 = (context as qd.t_2).b[key]
                val result: Int
                if (key === Job) {
                    val collectJob = element3 as Job?
                    var emissionParentJob: Job? = element as Job
                    // Walk up through scope coroutines until the collecting job or a foreign parent is reached
                    while (true) {
                        var parent: Job? = null
                        if (emissionParentJob === null) {
                            emissionParentJob = null
                            break
                        }
                        // Stops at the collecting job or at a job that is not a scope coroutine.
                        if ((emissionParentJob === collectJob) || emissionParentJob !is rd.s_2) {
                            break
                        }
                        val childJob = emissionParentJob as rd.s_2
                        val jobNode = md.u1_2.b.get(childJob) as md.p_2?
                        if (jobNode !== null) {
                            parent = jobNode.parent
                        }
                        emissionParentJob = parent
                    }
                    // An emission whose job chain does not reach the collecting job fails at once.
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(
                            ("Flow invariant is violated:\n" +
                                    "\t\tEmission from another coroutine is detected.\n" +
                                    "\t\tChild of " + emissionParentJob + ", expected child of " + collectJob + ".\n" +
                                    "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                    "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString()
                        )
                    }
                    // A null collecting job adds nothing to the count, so contexts without a Job
                    // still match.
                    result = if (collectJob !== null) {
                        accumulator + 1
                    } else {
                        accumulator
                    }
                } else if (element !== element3) {
                    // Int.MIN_VALUE means this element differs from the collector's element for
                    // that key.
                    result = Int.MIN_VALUE
                } else {
                    result = accumulator + 1
                }
                return result
            }
        }
        return Unit
    }
}
