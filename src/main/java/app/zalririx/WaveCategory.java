/*
 * Fixed row categories; ZalriRixSectionAdapter maps each one to its title string.
 */
package app.zalririx;

public enum WaveCategory {

    LAST_ADDED,
    RECENT_RELEASES,
    TRENDING,
    POPULAR,
    TOP_RATED,
    UPCOMING,
}
