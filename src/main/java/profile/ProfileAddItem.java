package profile;

/**
 * Implemented by the screen that shows the "add profile" tile of the profile grid.
 */
public interface ProfileAddItem {
    void onAddItemClicked();
}
