package app.framerate;

/**
 * Width and height accessor.
 */
public interface DimensionSource {

    /**
     * No unit or range is imposed by this interface.
     */
    int width();

    int height();
}
