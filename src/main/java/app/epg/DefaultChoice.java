/*
 * A ValueSource that always reports size zero; every DefaultChoice equals every other and shares
 * one fixed hash code.
 */
package app.epg;

public final class DefaultChoice extends ValueSource {
    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof DefaultChoice;
    }

    @Override
    public final int hashCode() {
        return -1221270899;
    }
}
