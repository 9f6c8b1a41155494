package com.albevo.wave_iptv.workers

/**
 * What one run of [UpdateWorker] processes: the content bundle (films, series, channels) or the
 * EPG alone. Passed by name in the work input "work_scope".
 */
enum class WorkScope {
    CONTENT_ONLY,
    EPG_ONLY
}
