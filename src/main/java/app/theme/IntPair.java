/*
 * Holds two ints as an immutable value whose equality and hash depend on both fields.
 */
package app.theme;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IntPair)) {
            return false;
        } else {
            IntPair pair = (IntPair) other;
            if (this.first != pair.first) {
                return false;
            } else {
                return this.second == pair.second;
            }
        }
    };

    @Override
    public final int hashCode() {
        // Combines both fields so equal pairs hash alike, e.g. (1, 2) gives 1 * 31 + 2 = 33; (0,
        // 33) also gives 33 but is still unequal.
        return this.first * 31 + this.second;
    };
}
