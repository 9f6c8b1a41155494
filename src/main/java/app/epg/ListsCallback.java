package app.epg;

import java.util.List;

public interface ListsCallback {
    void onListsLoaded(List first, List second, List third);
}
