/*
 * Names the phases of an update; UpdateState checks COMPLETED and ERROR to judge the outcome.
 */
package com.albevo.wave_iptv.update.model

enum class UpdateStep {
    IDLE, PREPARING, UPDATING_FILMS, UPDATING_SERIES, UPDATING_CHANNELS, UPDATING_EPG,
    CLEANING_UP, COMPLETED, ERROR
}
