package app.database2;

/**
 * Query result pairing a label with a count.
 */
public final class LabeledCount {
    /**
     * Plain projection target; the query must alias its columns to label and count.
     */
    public String label;
    public int count;
}
