package app.framerate;

/**
 * Receives framerate samples from providers.
 */
public interface FramerateSink {

    /**
     * Callers may pass zero or negative values. EstimatorSink drops them.
     */
    void reportFramerate(float framerate);
}
