package app.jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/** Keeps the background jobs an activity started so that it can cancel them when it goes away. */
public final class JobTracker {
    private final List<Future<?>> jobs = new ArrayList<>();
    private final int initialCount;

    public JobTracker(int initialCount) {
        this.initialCount = initialCount;
    }

    public synchronized void track(Future<?> job) {
        jobs.add(job);
    }

    public synchronized void cancelAll() {
        for (Future<?> job : jobs) {
            job.cancel(true);
        }
        jobs.clear();
    }
}
