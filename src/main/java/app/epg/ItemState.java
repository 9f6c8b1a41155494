/*
 * A plain mutable holder for one list item's labels, selection flag and attached objects.
 */
package app.epg;

public final class ItemState {
    public String name;
    public String subtitle;
    public boolean selected;
    public Object payload;
    public Object extra;
    public Object tag;
}
