/*
 * Mutable holder for connection settings, an optional title and a raw entry list.
 */
package app.epg;

import java.util.ArrayList;

public final class ConfigDraft {
    public String host = "";

    public String username = "";

    public String password = "";

    public String title;

    public final ArrayList entries = new ArrayList<>();
}
