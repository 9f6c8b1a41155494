/*
 * Abstract base whose subclasses report one integer size through getSize.
 */
package app.epg;

public abstract class ItemSizer {
        public abstract int getSize();
}
