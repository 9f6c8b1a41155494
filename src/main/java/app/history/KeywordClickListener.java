/*
 * Declares no methods; the keyword adapter just stores the instance given.
 */
package app.history;

public interface KeywordClickListener {}
