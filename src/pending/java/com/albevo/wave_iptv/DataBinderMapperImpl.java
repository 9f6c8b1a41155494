/*
 * Data-binding mapper whose a() returns a one-element list holding the baseAdapters
 * DataBinderMapperImpl from the data-binding library.
 */
package com.albevo.wave_iptv;

import android.util.SparseIntArray;

import androidx.databinding.a_2;

import java.util.List;

public class DataBinderMapperImpl extends a_2 {

  static {
    new SparseIntArray(0);
  }

  @Override
  public List a() {
    java.util.ArrayList<a_2> result = new java.util.ArrayList<a_2>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
