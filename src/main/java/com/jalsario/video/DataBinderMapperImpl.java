/*
 * Resolves a data-binding layout resource id to the generated binding class for four activity
 * layouts, and lists the dependency mappers to consult for layouts from other modules. A lookup
 * first turns the resource id into a local index through layoutIds, then checks the root view's
 * tag before it builds the binding. Unknown ids fall through to null so the caller can try another
 * mapper.
 */
package com.jalsario.video;

import app.binding.SubscribeBindingImpl;
import app.binding.OnboardingBindingImpl;
import app.binding.ShareBindingImpl;
import app.binding.SubscribeNewBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide all the DataBinders
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps layout resource ids to local indexes 1 to 4. SparseIntArray.get returns 0 for an absent
   * key, and the lookups treat 0 as a layout this mapper does not handle.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(4);

  static {
    layoutIds.put(R.layout.activity_on_boarding, 1);

    layoutIds.put(R.layout.activity_share, 2);

    layoutIds.put(R.layout.activity_subscribe, 3);

    layoutIds.put(R.layout.activity_subscribe_new, 4);

  }

  /**
   * Adds the mappers of the base adapters and of com.melmemex.optional, so layouts from those
   * modules also resolve to bindings.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.melmemex.optional.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // Example: R.layout.activity_share maps to 2. A root tagged "layout/activity_share_0" yields a
    // ShareBindingImpl, and any other non-null tag throws IllegalArgumentException.
    if(localizedLayoutId > 0 ) {
      // The tag records which layout inflated the view, so it is checked before any binding is
      // built.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_on_boarding_0".equals(tag)) {
            return new OnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_on_boarding is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_share_0".equals(tag)) {
            return new ShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_subscribe_0".equals(tag)) {
            return new SubscribeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribe is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_subscribe_new_0".equals(tag)) {
            return new SubscribeNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribe_new is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup, so views[0] is only read when it exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed here, so for a known layout whose first view has a tag this method
      // returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
}
