package app.epg

import android.widget.Button
import app.session.EpgStore
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import obrafen.ui.ButtonClickListener

/**
 * Validation de la modale d'accès à un groupe, côté EPG ([EpgFragment], action `() -> Unit`)
 * ou côté Films ([FilmsActivity], action `Runnable`). Si l'entrée a changé entre-temps, la
 * modale est simplement fermée ; sinon l'accès est enregistré puis [onGranted] est exécuté.
 */
internal class GroupAccessListener private constructor(
    private val kind: Int,
    private val host: Any,
    private val groupId: Long?,
    private val group: GroupEntity,
    private val groupStore: EpgStore,
    private val rangeStart: Long,
    private val rangeEnd: Long,
    private val onGranted: Any
) : ButtonClickListener {

    /**
     * EPG variant: kind 0, so onClick casts host to EpgFragment and onGranted to a Kotlin
     * function.
     */
    constructor(
        fragment: EpgFragment,
        groupId: Long?,
        group: GroupEntity,
        groupStore: EpgStore,
        rangeStart: Long,
        rangeEnd: Long,
        onGranted: () -> Unit
    ) : this(0, fragment, groupId, group, groupStore, rangeStart, rangeEnd, onGranted)

    /**
     * Films variant: kind 1, so onClick casts host to FilmsActivity and onGranted to a Runnable.
     */
    constructor(
        activity: FilmsActivity,
        groupId: Long?,
        group: GroupEntity,
        groupStore: EpgStore,
        rangeStart: Long,
        rangeEnd: Long,
        onGranted: Runnable
    ) : this(1, activity, groupId, group, groupStore, rangeStart, rangeEnd, onGranted)

    /**
     * The entry check runs before anything is recorded, so a stale dialog only closes and never
     * grants access for a group that is no longer current.
     */
    override fun onButtonClick(dialog: TaskRunnable, button: Button) {
        when (kind) {
            0 -> {
                val fragment = host as EpgFragment
                if (fragment.isDifferentEntry(group.id, groupId)) {
                    dialog.run()
                    return
                }
                // A message left on screen is cleared and the flag reset before the grant is
                // stored.
                if (fragment.lockedPlaceholderShown) {
                    fragment.lockedPlaceholderShown = false
                    fragment.showMessage(DefaultLayoutSpec.INSTANCE)
                }
                // Enregistrer l'accès accordé sur la plage
                groupStore.recordGrant(rangeStart, rangeEnd, group.id)
                // Fermer le dialog
                dialog.run()
                // The cast holds because only the EpgFragment constructor builds kind 0, and it
                // always passes a () -> Unit.
                @Suppress("UNCHECKED_CAST")
                (onGranted as () -> Unit).invoke()
            }
            else -> {
                val activity = host as FilmsActivity
                if (activity.isStateChanged(group.id, groupId)) {
                    dialog.run()
                    return
                }
                // The Films side always shows the content list, with no flag check, before the
                // grant is stored.
                activity.hideLockedPlaceholder()
                // Enregistrer l'accès accordé sur la plage
                groupStore.recordGrant(rangeStart, rangeEnd, group.id)
                // Fermer le dialog
                dialog.run()
                (onGranted as Runnable).run()
            }
        }
    }
}
