/*
 * Refresh modes. NONE marks ModeHolder's idle slot and cannot be acquired.
 */
package app.util;

public enum RefreshMode {
    NONE,
    AUTO,
    MANUAL
}
