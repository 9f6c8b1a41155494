package app.recording

/** Runs a channel query on the database. */
class QueryRecordingsLambda(
    val repository: RecordingManager,
    val userId: Int,
    val localAppUserId: Long,
    val defaultVodUrl: Long,
) {
    /**
     * Returns whatever the channel lookup by these three values returns.
     */
    fun invoke() = repository.database.chaineTVDao().findByNumberAndIds(userId, localAppUserId, defaultVodUrl)
}
