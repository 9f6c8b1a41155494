/*
 * Single-method callback that receives one boolean value from a settings dialog.
 */
package app.zalririx;

public interface ToggleCallback {
    void onToggle(boolean z);
}
