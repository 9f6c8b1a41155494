/*
 * One entry of the section-order list; order and name are fixed, while enabled and status can
 * change.
 */
package app.zalririx;

public final class WaveOrderItem {
    public final SectionSource order;
    public final String name;
    public boolean enabled;
    /**
     * Not set by the constructor, so it starts as null.
     */
    public String status;

    public WaveOrderItem(SectionSource order, String name, boolean enabled) {
        this.order = order;
        this.name = name;
        this.enabled = enabled;
    }
}
