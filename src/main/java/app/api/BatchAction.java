package app.api;

import java.util.ArrayList;

/** Receives the objects of a streamed JSON array in batches (IptvApi.parseJsonBatches). */
public interface BatchAction {
    /** endIndex is the number of objects read so far, data the objects of this batch. */
    void onBatchLoaded(int endIndex, ArrayList data);
}
