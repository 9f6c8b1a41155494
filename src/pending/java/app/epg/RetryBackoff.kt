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
        /**
         * Stages are ordered by rising threshold and falling base delay, so longer scrolls step
         * faster.
         */
        private val DEFAULT_STAGES = listOf(
            ScrollStage(thresholdMs = 0L, baseDelayMs = 220L),
            ScrollStage(thresholdMs = 700L, baseDelayMs = 180L),
            ScrollStage(thresholdMs = 1500L, baseDelayMs = 140L),
            ScrollStage(thresholdMs = 2700L, baseDelayMs = 115L),
            ScrollStage(thresholdMs = 4200L, baseDelayMs = 95L)
        )

        private fun createStage(stage: ScrollStage): ScrollTiming {
            // Starts at base plus 35%, kept between base+60 and base+180: base 220 gives 297, base
            // 95 gives 128, raised to 155.
            val initial = (stage.baseDelayMs * 0.35f).toLong() + stage.baseDelayMs
            val clamped = initial.coerceAtLeast(stage.baseDelayMs + 60L)
                .coerceAtMost(stage.baseDelayMs + 180L)
            return ScrollTiming(
                stage.baseDelayMs,
                clamped
            )
        }
    }
}
