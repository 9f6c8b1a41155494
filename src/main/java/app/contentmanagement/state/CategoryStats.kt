package app.contentmanagement.state

/** Item count of one content kind and its estimated share of the database, in bytes. */
data class CategoryStats(val count: Int, val sizeBytes: Long)
