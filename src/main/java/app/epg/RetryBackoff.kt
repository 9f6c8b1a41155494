/*
 * Holds a list of five timed stages and derives a ScrollTiming for the current one, with reset
 * returning to the first stage.
 */
package app.epg

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

class RetryBackoff {
    private val stages: List<ScrollStage> = DEFAULT_STAGES
    private var stageStartTime: Long = 0L
    private var stageIndex: Int = 0
    private var currentStage: ScrollTiming

    init {
        currentStage = createStage(stages.first())
    }

    fun reset() {
        stageIndex = 0
        stageStartTime = 0L
        currentStage = createStage(stages.first())
    }

    companion object {
        @JvmField val DEFAULT_STAGES: List<ScrollStage> = listOf(
            ScrollStage(0L, 220L),
            ScrollStage(700L, 180L),
            ScrollStage(1500L, 140L),
            ScrollStage(2700L, 115L),
            ScrollStage(4200L, 95L)
        )

        @JvmStatic fun createStage(stage: ScrollStage): ScrollTiming {
            // The second value is 1.35 times the duration, clamped to the duration plus 60 to 180
            // ms: 220 gives 297, while 95 gives 128, which is raised to 155.
            val initial = (stage.scrollDurationMs * 0.35f).toLong() + stage.scrollDurationMs
            val clamped = initial.coerceAtLeast(stage.scrollDurationMs + 60L)
                .coerceAtMost(stage.scrollDurationMs + 180L)
            return ScrollTiming(
                stage.scrollDurationMs,
                clamped
            )
        }
    }
}
