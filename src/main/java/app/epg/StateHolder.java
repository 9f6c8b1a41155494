package app.epg;

/**
 * Mutable holder for a flag and two ints.
 */
public final class StateHolder {
    public int first;
    public int second;
    /**
     * No invariants are kept between the fields; callers set them directly.
     */
    public boolean flag;
}
