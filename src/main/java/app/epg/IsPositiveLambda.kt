/*
 * Treats null, zero and negative values as false.
 */
package app.epg

class IsPositiveLambda : suspend (Int?) -> Boolean {
    override suspend fun invoke(value: Int?): Boolean = value != null && value > 0
}
