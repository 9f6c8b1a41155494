package app.epg

import android.util.Log
import com.albevo.wave_iptv.ChaineTVEntity

val createEmptyList: (String) -> ArrayList<Any?> = { ArrayList() }

/**
 * Each new subject starts from the value produced by id.b_2().
 */
val createStateSubject: (String) -> id.c_2<Boolean> = { id.c_2(id.b_2()) }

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

val destinationTitle: (DestinationChoice) -> String = { l -> l.title }

val destinationSubtitle: (DestinationChoice) -> String = { l -> l.subtitle }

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
