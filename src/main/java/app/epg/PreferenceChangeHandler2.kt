/*
 * Handles the result of a time offset dialog, where p1 is the offset in minutes and p2 says
 * whether to follow the automatic source. Kind 0 saves the catch-up offset to IPTVPrefs or
 * switches it to follow the EPG. Kind 1 sets the program time zone offset or switches it to follow
 * the system. Each kind skips the work when the fragment is detached or nothing would change, and
 * otherwise updates the label and shows a toast.
 */
package app.epg

import android.content.Context
import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.utils.UserTimeZoneManager as ServerTimeOffset
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R

class PreferenceChangeHandler2(
    private val context: Any?,
    private val k: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 is cast to Int before kind is checked, so both kinds need an Int there. Every path
     * returns Unit.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        // The offset in minutes picked in the dialog.
        val newMinutes = p1 as Int
        // Any kind other than 0 or 1 throws.
        when (k) {
            0 -> {
                val follow = p2 as Boolean
                val frag = context as PreferencesFragment
                if (!frag.isAdded) return Unit
                val followEpg = AppUtils.isCatchupTimezoneFollowEpg(frag.requireContext())
                if (follow) {
                    // If catch-up already follows the EPG, there is nothing to do.
                    if (followEpg) return Unit
                    val prefs = frag.requireContext().applicationContext
                        .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    // The flag is written only when the stored value is false, but the label and
                    // toast still run.
                    if (!prefs.getBoolean("catchup_timezone_follow_epg", true)) {
                        prefs.edit().putBoolean("catchup_timezone_follow_epg", true).apply()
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
                // This is a no-op only when the offset is already manual and equal. If catch-up
                // follows the EPG, the same number still switches it to manual.
                if (!followEpg && currentOffset == newMinutes) return Unit
                // The manual offset is clamped to -720..840 minutes, so 900 is saved as 840 and
                // -800 as -720.
                frag.requireContext().applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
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
                if (!frag.isAdded) return Unit
                val ctx = frag.requireContext()
                val currentFollow = ServerTimeOffset.isFollowSystem(ctx)
                val currentOffset = ServerTimeOffset.getProgramOffsetMinutes(ctx)
                if (follow) {
                    // If the system is already followed, nothing is saved and no toast is shown.
                    if (currentFollow) return Unit
                    ServerTimeOffset.setFollowSystem(ctx)
                } else {
                    if (!currentFollow && newMinutes == currentOffset) return Unit
                    // Clamped there to -720..720 minutes; listeners are told only on a real change.
                    ServerTimeOffset.setProgramOffsetMinutes(ctx, newMinutes)
                }
                frag.updateTimezoneLabel()
                // isAdded is checked again before the toast, since the label update runs in
                // between.
                if (frag.isAdded) {
                    AppUtils.appMakeCustomToast(
                        frag.requireContext(),
                        frag.getString(R.string.prefs_timezone_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            else -> throw IllegalArgumentException("kind $k")
        }
        return Unit
    }
}
