package app.epg;

/**
 * Adds selection and dismissal notifications on top of the item events it extends.
 */
public interface SelectionCallback extends ItemEventListener {
    void onSelected(app.theme.ChoiceItem item);

    void onDismissed();

    // --- app-services (app.epg.ScrollFocusTask) ---

    /** The list could not place focus on a result; a screen with another place for it overrides this. */
    default void restoreFocus() {
    }
}
