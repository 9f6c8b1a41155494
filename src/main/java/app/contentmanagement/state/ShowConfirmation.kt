/*
 * Event asking the screen to show the wrapped confirmation request.
 */
package app.contentmanagement.state

data class ShowConfirmation(val request: ConfirmationRequest) : ContentManagementEvent
