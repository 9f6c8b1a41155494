/*
 * Progress of one operation step: label, percentage and completion flag.
 */
package app.contentmanagement.state

data class OperationStepState(
    val label: String,
    val percent: Int,
    val done: Boolean
)
