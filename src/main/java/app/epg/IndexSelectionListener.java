/*
 * Callback that receives the position of the newly selected page.
 */
package app.epg;

public interface IndexSelectionListener {
    void onPageSelected(int position);
}
