/*
 * Three sort choices: unsorted, alphabetical ascending and alphabetical descending.
 */
package app.epg;

public enum SortOrder {
    NONE,
    ALPHA_ASC,
    ALPHA_DESC
}
