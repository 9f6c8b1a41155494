/*
 * Shared GroupEntityCreator built once with the value 6 at class load and exposed as DEFAULT.
 */
package app.epg;

import state.GroupEntityCreator;

public final class ConstantHolder extends GroupEntityCreator {
    public static final ConstantHolder DEFAULT;

    static {
        ConstantHolder constantHolder = new ConstantHolder(6);
        DEFAULT = constantHolder;
    }

    public ConstantHolder(int constant) {
        super(constant);
    }
}
