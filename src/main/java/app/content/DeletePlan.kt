/*
 * Describes a delete run: its labels, its ordered steps, and the optional indices of the
 * recordings and database steps.
 */
package app.content

import java.util.ArrayList

data class DeletePlan(
    val labels: ArrayList<String>,
    val steps: ArrayList<DeleteStep>,
    val recordingsStepIndex: Int?,
    val databaseStepIndex: Int?
)
