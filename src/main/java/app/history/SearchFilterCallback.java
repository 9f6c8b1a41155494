package app.history;

/**
 * Listener of the keyword list's "clear all" action (GlobalSearchActivity's SearchFilterPredicate
 * kind 1), as KeywordClickListener is the listener of a keyword click.
 */
public interface SearchFilterCallback {}
