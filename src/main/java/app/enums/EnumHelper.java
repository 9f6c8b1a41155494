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
}
