package app.framerate;

/**
 * Converts raw framerate samples.
 */
public interface FramerateConverter {

    /**
     * Implementations return a value snapped to a standard rate.
     */
    float convert(float rawValue);
}
