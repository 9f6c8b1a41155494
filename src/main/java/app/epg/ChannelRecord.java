/*
 * Plain mutable holder of one channel's selection flag, time span, title, two lists, order, group,
 * filter and optional sort index.
 */
package app.epg;

import java.util.ArrayList;

public final class ChannelRecord {
    public boolean selected;
    public long startMillis;
    public long endMillis;
    public String title;
    public ArrayList entries = new ArrayList();
    public ArrayList items = new ArrayList();
    /**
     * Both indices start at -1 before any order or group is assigned.
     */
    public int order = -1;
    public int groupIndex = -1;
    public String filter = "";
    public Long sortIndex;
}
