package text;

/**
 * StringBuilder chains shared by the adapters (time ranges) and the update logic (group keys).
 */
public final class GroupKeyBuilder {
    private GroupKeyBuilder() {
    }

    /** Appends name then suffix to sb (which already holds the key's prefix) and returns the key. */
    public static String buildKey(StringBuilder sb, String name, String suffix) {
        sb.append(name);
        sb.append(suffix);
        return sb.toString();
    }

    /** Appends first, separator and last to sb, e.g. "20:00" + " - " + "21:30". */
    public static StringBuilder appendAll(StringBuilder sb, String first, String separator, String last) {
        sb.append(first);
        sb.append(separator);
        sb.append(last);
        return sb;
    }

    /** Same as {@link #appendAll}: the time range of a programme. */
    public static StringBuilder appendRange(StringBuilder sb, String start, String separator, String end) {
        return appendAll(sb, start, separator, end);
    }
}
