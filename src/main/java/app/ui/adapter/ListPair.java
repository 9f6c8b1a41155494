/*
 * Holds two lists under final fields so they can be passed or returned together.
 */
package app.ui.adapter;

import java.util.List;

public final class ListPair {
  public final List first;
  public final List second;

  public ListPair(List first, List second) {
    this.first = first;
    this.second = second;
  }
}
