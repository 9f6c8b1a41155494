/*
 * Value object whose only field is set to true by its single constructor, so every instance equals
 * every other and all share one hash code.
 */
package app.epg;

public final class ChannelUpdatePayload {
    public final boolean updateProgram;

    public ChannelUpdatePayload() {
        this.updateProgram = true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelUpdatePayload)) return false;
        ChannelUpdatePayload payload = (ChannelUpdatePayload) other;
        boolean programA = this.updateProgram;
        boolean programB = payload.updateProgram;
        return programA == programB;
    }

    @Override
    public final int hashCode() {
        // A constant false is folded in after updateProgram, which matches the fixed
        // updateChannel=false that toString reports.
        int result = Boolean.hashCode(updateProgram) * 31;
        return Boolean.hashCode(false) + result;
    }

    @Override
    public final String toString() {
        return "ChannelUpdatePayload(updateProgram=" + updateProgram + ", updateChannel=false)";
    }
}
