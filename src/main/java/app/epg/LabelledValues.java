/*
 * Immutable holder of three strings, exposed both as the label, value and extra fields and through
 * getters that return those same fields in that order.
 */
package app.epg;

public final class LabelledValues
{
    public final String label;
    public final String value;
    public final String extra;
    public LabelledValues(String label, String value, String extra)
    {
        this.label = label;
        this.value = value;
        this.extra = extra;
    }

    // Playlist credentials are kept as (server URL, user name, password).
    public String getServerUrl() {
        return label;
    }

    public String getUsername() {
        return value;
    }

    public String getPassword() {
        return extra;
    }
}
