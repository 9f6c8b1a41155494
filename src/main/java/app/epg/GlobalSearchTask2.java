/*
 * Runnable that defers one call to GlobalSearchActivity.loadSectionPage with the three ids, item
 * list, query, tab filter and page index captured when it was built. Mode 0 passes true as the
 * last argument, and any other mode passes false. All fields are final, so running an instance
 * again repeats exactly the same request.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

public final class GlobalSearchTask2 implements Runnable {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long firstId;
    public final long secondId;
    public final long thirdId;
    /**
     * The list reference is stored directly, so changes made to it before run() are seen by
     * loadSectionPage.
     */
    public final ArrayList items;
    public final String query;
    public final int pageIndex;
    public final MediaTab filter;

    public GlobalSearchTask2(final GlobalSearchActivity activity, final long firstId, final long secondId, final long thirdId, final ArrayList items, final String query, final MediaTab filter, final int pageIndex, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstId = firstId;
        this.secondId = secondId;
        this.thirdId = thirdId;
        this.items = items;
        this.query = query;
        this.filter = filter;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                this.activity.loadSectionPage(this.firstId, this.secondId, this.thirdId, this.items, this.query, this.filter, this.pageIndex, true);
                return;
            }
            default: {
                this.activity.loadSectionPage(this.firstId, this.secondId, this.thirdId, this.items, this.query, this.filter, this.pageIndex, false);
                return;
            }
        }
    }
}
