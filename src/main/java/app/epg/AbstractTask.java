/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package app.epg;

public abstract class AbstractTask {
}
