package app.namerules

/** Counts of the preview rows shown in the name rules preview's summary line. */
data class NameRuleCounts(
    val total: Int = 0,
    val impacted: Int = 0,
    val unchanged: Int = 0,
    val excluded: Int = 0,
    val empty: Int = 0,
    val duplicates: Int = 0,
)
