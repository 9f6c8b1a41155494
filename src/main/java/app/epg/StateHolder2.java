/*
 * Plain mutable record of five public fields, with no logic and only Java's default values.
 */
package app.epg;

public final class StateHolder2 {

    public boolean enabled;
    public String label;
    public int count;
    public int limit;
    public int id;
}
