package app.epg;

/** A list adapter whose selection index differs from its row position (headers, filtered rows). */
public interface PositionMapper {
    int mapPosition(int position);
}
