/*
 * Defines a callback contract for pausing and later resuming a component.
 */
package app.util;

public interface StateListener {
    void pause();

    void resume();
}
