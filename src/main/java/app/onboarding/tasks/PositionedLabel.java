/*
 * Immutable pair of an integer position and its text label.
 */
package app.onboarding.tasks;

public final class PositionedLabel {
    public final int position;

    public final String label;

    public PositionedLabel(int position, String label) {
        this.position = position;
        this.label = label;
    }
}
