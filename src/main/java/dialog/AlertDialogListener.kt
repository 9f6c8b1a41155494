package dialog

import java.io.Serializable

/** Receives the choice made in a list alert: the chosen position and its item. */
fun interface AlertDialogListener {
    fun onChoice(position: Int, item: Serializable)
}
