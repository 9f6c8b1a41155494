package programdetails

/**
 * Plays the program shown by the details dialog; the fragment that opens the dialog implements it.
 * [forceLive] plays the channel live whatever the program's times.
 */
interface WatchProgramListener {
    fun onWatchProgram(
        title: String?,
        description: String?,
        startTime: Long,
        endTime: Long,
        channelLogoUrl: String?,
        videoUrl: String?,
        streamId: String?,
        channelName: String?,
        forceLive: Boolean,
        isLive: Boolean,
        hasTimeshift: Boolean,
        isPausable: Boolean
    )
}
