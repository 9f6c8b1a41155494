package app.epg

import android.util.Log
import com.albevo.wave_iptv.ChaineTVEntity

val createEmptyList: (String) -> ArrayList<Any?> = { ArrayList() }

/**
 * Each new subject is a serialized behaviour subject, so it replays the last published state.
 */
val createStateSubject: (String) -> io.reactivex.rxjava3.subjects.Subject<Boolean> = { io.reactivex.rxjava3.subjects.BehaviorSubject.create<Boolean>().toSerialized() }

val logGroupCounterRefreshError: (Throwable) -> Unit = { e ->
    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rafraîchissement des compteurs de groupes", e)
}

/**
 * Blank or missing URLs become null, so callers only need a null check.
 */
val scheduleVideoUrl: (ProgramGuideSchedule?) -> String? = { entry ->
    entry?.videoUrl?.takeUnless { it.isBlank() }
}

val groupChoiceLabel: (GroupChoice) -> String = { j -> j.label }

val destinationTitle: (RecordingDestinationChoice) -> String = { l -> l.title }

val destinationSubtitle: (RecordingDestinationChoice) -> String? = { l -> l.subtitle }

// Falls back to the raw name when there is no usable display name
val channelDisplayName: (ChaineTVEntity) -> String = { channel ->
    channel.displayName?.takeUnless { it.isBlank() } ?: channel.name.orEmpty()
}

/**
 * A blank tvg id is treated as absent and yields null.
 */
val channelTvgId: (ChaineTVEntity) -> String? = { channel ->
    channel.tvgId?.takeUnless { it.isBlank() }
}

val alwaysNull: (Any) -> Any? = { null }

/** The recording editor's channel picker rows: the shown name, and the tvg id as the detail line. */
object EpgSelectors {
    @JvmField
    val CHANNEL_NAME_SELECTOR: (ChaineTVEntity) -> Any? = channelDisplayName

    @JvmField
    val CHANNEL_SELECTOR: (ChaineTVEntity) -> Any? = channelTvgId
}
