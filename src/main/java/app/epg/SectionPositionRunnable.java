package app.epg;

/**
 * FilmsListAdapter.postSectionPosition (the first commit's onItemFocused, called by a section row once its item has the focus):
 * the screen keeps that section and item, which focusCurrentItem restores.
 */
public final class SectionPositionRunnable implements Runnable {
    public final FilmsListAdapter adapter;
    public final int position;
    public final int kind;
    public final long sectionId;

    public SectionPositionRunnable(FilmsListAdapter adapter, int position, int kind, long sectionId) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
        this.sectionId = sectionId;
    }

    @Override
    public void run() {
        adapter.activity.currentSection = adapter.findSectionById(sectionId);
        adapter.activity.focusedIndex = position;
    }
}
