/*
 * Data class holding one message, as a GroupEntityCreator subtype.
 */
package app.epg

import state.GroupEntityCreator

data class Locked(
    val message: String
) : GroupEntityCreator(6)
