package app.content;

import app.api.ActorResult;
import java.util.List;

/** One page of the actor search: the page the server answered (0 when absent), its page count and the actors. */
public final class ActorSearchResult {
    public final int resolvedPage;
    public final int totalPages;
    public final List<ActorResult> results;

    public ActorSearchResult(int resolvedPage, int totalPages, List<ActorResult> results) {
        this.resolvedPage = resolvedPage;
        this.totalPages = totalPages;
        this.results = results;
    }
}
