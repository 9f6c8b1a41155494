package sync.state

/**
 * One-off event sent from the sync to the screen (ShowError, ShowSuccess, RequestAuthentication,
 * ShowDone).
 */
sealed class UiEvent

/** The sync has finished; carries no data. */
object ShowDone : UiEvent()
