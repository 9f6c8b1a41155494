package text;

/**
 * String building helpers.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** A builder holding prefix, value and suffix, for the caller to go on appending. */
    public static StringBuilder buildMessage(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** Appends value then suffix to sb and returns the whole text. */
    public static String concat(StringBuilder sb, long value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /** The prefix followed by the value, e.g. ("gap_", 1700000000000) gives "gap_1700000000000". */
    public static String concat(long value, String prefix) {
        return prefix + value;
    }
}
