package text;

/**
 * String building helpers.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** Appends value then suffix to sb and returns the whole text. */
    public static String concat(StringBuilder sb, long value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
