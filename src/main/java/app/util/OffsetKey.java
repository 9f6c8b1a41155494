/*
 * Wraps an int offset for use as a map or set key, with equality decided by the offset alone.
 */
package app.util;

import java.util.Objects;

public final class OffsetKey {

    public final int offset;

    public OffsetKey(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OffsetKey)) {
            return false;
        }
        return offset == ((OffsetKey) obj).offset;
    }

    @Override
    public int hashCode() {
        // Equal offsets hash the same. Offset 0 hashes as null and offset 1 as Integer 0, so the
        // two share a hash code and only equals tells them apart.
        return Objects.hash(offset == 0 ? null : Integer.valueOf(offset - 1), Boolean.FALSE);
    }
}
