/*
 * UI event holding a single success message string.
 */
package sync.state

data class ShowSuccess(val message: String) : UiEvent()
