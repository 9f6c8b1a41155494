/*
 * Abstract source whose only contract is reporting a size.
 */
package app.epg;

public abstract class ValueSource {

    public abstract int size();
}
