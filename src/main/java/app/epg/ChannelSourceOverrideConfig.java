/*
 * Immutable value pairing a preferred source id with a strict-mode flag. Equality, hash and string
 * form all use exactly these two fields, so two instances with the same id and flag are
 * interchangeable as map keys or set members.
 */
package app.epg;

/** Source préférée imposée pour une chaîne. */
public final class ChannelSourceOverrideConfig {
    public final long preferredSourceId;
    public final boolean strictMode;

    public ChannelSourceOverrideConfig(long preferredSourceId, boolean strictMode) {
        this.preferredSourceId = preferredSourceId;
        this.strictMode = strictMode;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(o instanceof ChannelSourceOverrideConfig)) {
            return false;
        }
        ChannelSourceOverrideConfig other = (ChannelSourceOverrideConfig) o;
        if (this.preferredSourceId != other.preferredSourceId) {
            return false;
        }
        return strictMode == other.strictMode;
    }

    @Override
    public final int hashCode() {
        // The id hash is multiplied by 31 and the flag hash is added. For example, id 2 with
        // strictMode false gives 2 * 31 + 1237 = 1299.
        int result = Long.hashCode(preferredSourceId) * 31;
        return Boolean.hashCode(strictMode) + result;
    }

    @Override
    public final String toString() {
        return "ChannelSourceOverrideConfig(preferredSourceId=" + preferredSourceId + ", strictMode=" + strictMode + ")";
    }
}
