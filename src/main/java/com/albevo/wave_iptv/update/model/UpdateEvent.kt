/*
 * One-off signals an update flow emits: an error, a success text, an authentication request, or
 * completion.
 */
package com.albevo.wave_iptv.update.model

sealed class UpdateEvent {
    data class ShowError(val error: UpdateError) : UpdateEvent()
    data class ShowSuccess(val message: String) : UpdateEvent()
    data class RequestAuthentication(val reason: String) : UpdateEvent()
    object UpdateCompleted : UpdateEvent()
}
