/*
 * Models which content kinds are permitted as four independent flags. Policies combine by
 * intersection, and equality and hashing cover all four flags, so two policies with the same flags
 * are interchangeable as map keys.
 */
package app.content

/** Which kinds of content (films, series, channels, EPG) are allowed. */
class AccessPolicy(
    val films: Boolean = true,
    val series: Boolean = true,
    val channels: Boolean = true,
    val epg: Boolean = true,
) {

    /**
     * A kind stays allowed only when both policies allow it, e.g. films=true with films=false
     * gives films=false. Intersecting with the all-true default returns an equal policy.
     */
    fun intersect(other: AccessPolicy) = AccessPolicy(
        films = films && other.films,
        series = series && other.series,
        channels = channels && other.channels,
        epg = epg && other.epg,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessPolicy) return false
        if (films != other.films) return false
        if (series != other.series) return false
        if (channels != other.channels) return false
        return epg == other.epg
    }

    override fun hashCode(): Int {
        var result = films.hashCode()
        result = 31 * result + series.hashCode()
        result = 31 * result + channels.hashCode()
        result = 31 * result + epg.hashCode()
        return result
    }

    override fun toString(): String =
        "Policy(films=$films, series=$series, channels=$channels, epg=$epg)"
}
