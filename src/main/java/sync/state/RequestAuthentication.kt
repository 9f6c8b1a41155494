/*
 * UI event asking for authentication, carrying the given reason text.
 */
package sync.state

data class RequestAuthentication(val reason: String) : UiEvent()
