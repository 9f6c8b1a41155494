/*
 * A shared action that does nothing and returns Unit.
 */
package app.recording

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
