/*
 * Mutable pair of a count and a millisecond timestamp, with no logic.
 */
package app.epg;

public final class GroupCount {
   public int count;
  public  long timestampMillis;

}
