/*
 * Immutable bundle of parsed search input: the normalized query, title tokens and their joined
 * form, a short token list for substring lookups, an optional year and a mode. isTextSearch
 * reports whether token-based matching applies.
 */
package app.content;

import java.util.List;

public final class SearchCriteria
{
    public final int mode;
    public final String query;
    public final List<String> terms;
    public final String joinedTerms;
    /**
     * In the search supplier this holds at most three distinct tokens, each three or more
     * characters long.
     */
    public final List<String> shortTerms;
    public final Integer year;

    public SearchCriteria(
            String query,
            List<String> terms,
            String joinedTerms,
            List<String> shortTerms,
            Integer year,
            int mode)
    {
        this.mode = mode;
        this.query = query;
        this.terms = terms;
        this.joinedTerms = joinedTerms;
        this.shortTerms = shortTerms;
        this.year = year;
    }

    public final boolean isTextSearch()
    {
        boolean result;
        // Both branches apply the same test, so the mode never changes the result. It is true only
        // when terms and joinedTerms are both non-empty, and both must be non-null.
        switch (this.mode) {
            case 0:
                if (this.terms.isEmpty()
                        || this.joinedTerms.isEmpty()) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            case 1:
            default:
                List<String> terms = this.terms;
                if (!terms.isEmpty() && !joinedTerms.isEmpty()) {
                    result = true;
                } else {
                    result = false;
                }
                return result;
        }
    }
}
