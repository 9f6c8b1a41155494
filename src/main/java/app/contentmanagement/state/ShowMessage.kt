/*
 * Event carrying a message to display and whether it is an error.
 */
package app.contentmanagement.state

data class ShowMessage(val message: String, val isError: Boolean) : ContentManagementEvent
