/*
 * Identifies an ordering entry either as a built-in WaveCategory or as a custom group given by a
 * numeric id. Built-in entries carry customId -1 and custom ones a null section. getKey turns each
 * into a string, such as the enum name or "custom:42", and toString returns the same string.
 * equals and hashCode use both fields, so two instances match only when section and id both agree.
 */
package app.zalririx;

import java.util.Objects;

public final class SectionSource {
    public final long customId;
    public final WaveCategory section;

    public SectionSource(WaveCategory section, long customId) {
        this.section = section;
        this.customId = customId;
    }

    public static SectionSource ofSection(WaveCategory section) {
        return new SectionSource(section, -1);
    }

    public static SectionSource ofCustom(long id) {
        return new SectionSource(null, id);
    }

    public boolean isSection() {
        return section != null;
    }

    public String getKey() {
        return section != null ? section.name() : "custom:" + customId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionSource)) return false;
        SectionSource that = (SectionSource) o;
        return customId == that.customId && section == that.section;
    }

    @Override
    public int hashCode() {
        return Objects.hash(section, customId);
    }

    @Override
    public String toString() {
        return getKey();
    }
}
