package app.enums;

/**
 * Helpers for int-coded kinds (1..n).
 */
public final class EnumHelper {
    private EnumHelper() {
    }

    /** The kinds 1..count in order. */
    public static int[] kindValues(int count) {
        int[] kinds = new int[count];
        for (int i = 0; i < count; i++) {
            kinds[i] = i + 1;
        }
        return kinds;
    }

    /** The 0-based position of a 1-based kind (kind 1 is 0); kind 0 has none. */
    public static int ordinal(int kind) {
        if (kind == 0) {
            throw new IllegalArgumentException("kind 0 has no ordinal");
        }
        return kind - 1;
    }
}
