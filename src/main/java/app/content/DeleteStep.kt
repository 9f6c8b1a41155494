/*
 * One delete step, with a label, an index, two resource ids and an action that takes three
 * arguments.
 */
package app.content

data class DeleteStep(
    val label: String,
    val stepIndex: Int,
    val startRes: Int,
    val doneRes: Int,
    val action: Function3<*, *, *, *>
)
