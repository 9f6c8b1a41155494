/*
 * Pairs a rating value with a count; both are boxed, so either may be null.
 */
package app.ui.adapter;

public final class RatingInfo {
  public final Double rating;
  public final Integer count;

  public RatingInfo(Double rating, Integer count) {
    this.rating = rating;
    this.count = count;
  }
}
