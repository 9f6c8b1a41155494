/*
 * Hands the map to state.J whenever state.G() returns false. Mode 0 passes a copy made by toMap;
 * any other mode passes the map itself.
 */
package app.epg

class StateSaveAction(
    private val state: md.s_2<*>,
    private val map: LinkedHashMap<*, *>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> if (!state.G()) {
                state.J(map.toMap())
            }
            else -> if (!state.G()) {
                state.J(map)
            }
        }
    }
}
