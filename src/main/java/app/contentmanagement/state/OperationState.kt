/*
 * Progress of a running operation: headline text, overall percentage and per-step states.
 */
package app.contentmanagement.state

data class OperationState(
    val title: String,
    val message: String,
    val overallPercent: Int,
    val steps: List<OperationStepState>
)
