/*
 * For each channel key, takes the first schedule's logo URL and caches it only if that key has no
 * logo yet. Empty schedule lists and null logo URLs are skipped, and existing logos are never
 * overwritten.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

internal class EPGCachePutEpgForGroupAndDateClosure3(
    private val epgData: Map<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        epgData.forEach { (fullChannelKey, schedules) ->
            schedules.firstOrNull()?.let { schedule ->
                schedule.channelLogoUrl?.let { logoUrl ->
                    if (!EPGCache.hasChannelLogo(fullChannelKey)) {
                        EPGCache.putChannelLogoSync(fullChannelKey, logoUrl)
                    }
                }
            }
        }
    }
}
