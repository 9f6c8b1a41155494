/*
 * Single-method predicate telling whether a given item matches.
 */
package app.epg;

public interface Matcher2 {
        boolean matches(Object item);

}
