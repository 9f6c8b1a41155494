package app.epg;

/** Moves the grouped list to one item of one section (FilmsListAdapter.postSectionPosition). */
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
        adapter.selectSection(position, sectionId);
    }
}
