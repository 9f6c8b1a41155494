/*
 * Enumerates the failure kinds an access-code operation can end in.
 */
package app.content;

public enum AccessCodeError {
    INVALID_FORMAT,
    NOT_FOUND,
    PERMISSION_DENIED,
    QUOTA_REACHED,
    EXPIRED,
    TOO_MANY_ATTEMPTS,
    UNKNOWN
}
