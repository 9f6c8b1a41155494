/*
 * Shared instance of a GroupEntityCreator subclass, built by passing 6 to the superclass.
 */
package app.epg;

import state.GroupEntityCreator;

public final class DefaultLayoutSpec extends GroupEntityCreator {
    public static final DefaultLayoutSpec INSTANCE = new DefaultLayoutSpec(6);

    public DefaultLayoutSpec(int i) {
        super(i);
    }
}
