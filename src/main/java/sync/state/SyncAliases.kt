package sync.state

import com.albevo.wave_iptv.update.model.UpdateStats
import com.albevo.wave_iptv.update.model.UpdateStep

/** The sync's steps are the update's steps (IDLE ... COMPLETED, ERROR). */
typealias SyncStep = UpdateStep

/** Counts of added, updated and deleted items per content type. */
typealias ItemUpdates = UpdateStats
