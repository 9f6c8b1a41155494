/*
 * Resumes SearchResultAdapter queue processing: action 0 only calls processQueue, while any other
 * action first marks one request as finished and clears fetching.
 */
package app.epg;

public final class DeferredRefreshTask implements Runnable {
    public final int action;
    public final SearchResultAdapter target;
    public DeferredRefreshTask(SearchResultAdapter target, int action) {
              this.target = target;
        this.action = action;
    }

    @Override
    public final void run() {
              if (this.action != 0) {
                  SearchResultAdapter adapter = target;
                  // resetSearch and detach zero the count while a fetch may still be in flight.
                  if (adapter.activeRequests > 0) adapter.activeRequests--;
                  target.fetching = false;
                  target.processQueue();
              } else {
                  target.processQueue();
              }
    }
}
