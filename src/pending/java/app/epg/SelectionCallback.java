package app.epg;

/**
 * Adds selection and dismissal notifications on top of the item events it extends.
 */
public interface SelectionCallback extends ItemEventListener {
    void onSelected(app.theme.ChoiceItem item);

    void onDismissed();
}
