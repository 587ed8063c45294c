package com.belneTra;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray emptyKeyMap = new SparseIntArray(0);

  @Override
  public List collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    // Delegates binding lookups to the base adapters library's mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
