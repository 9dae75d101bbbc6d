/*
 * Picks the generated binding class for an inflated layout. getDataBinder maps the layout resource
 * id through layoutIdMap to a local index 1–4, then uses the root view's tag string to choose the
 * variant class. For map_group_service_areas, this is a portrait or a landscape class. getLayoutId
 * goes the other way, from tag string to resource id via InnerLayoutIdLookup. collectDependencies
 * adds the base adapters mapper from the data binding library.
 */
package com.tortafen.naviking3d;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.naviking.std.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each layout resource id to a local index. SparseIntArray.get returns 0 for unknown keys,
   * so the > 0 checks treat 0 as "not handled here".
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(4);

  static {
    layoutIdMap.put(R.layout.map_group_service_areas, 1);
    layoutIdMap.put(R.layout.vr_intro, 2);
    layoutIdMap.put(R.layout.vr_help, 3);
    layoutIdMap.put(R.layout.vr_main, 4);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.vr_help gives 3; a layout not registered here gives 0, and the method
    // returns null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // A registered layout whose root view has no tag is an error, not a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The same layout id can come from two resource folders. A tag of
          // "layout-land/map_group_service_areas_0" selects the landscape binding instead.
          if ("layout/map_group_service_areas_0".equals(tag)) {
            return new com.tortafen.naviking3d.databinding.MapGroupServiceAreasBinding(component, view);
          }
          if ("layout-land/map_group_service_areas_0".equals(tag)) {
            return new com.tortafen.naviking3d.databinding.MapGroupServiceAreasLandBinding(component, view);
          }
          // A tag that matches no known variant for this layout throws rather than returning null.
          throw new IllegalArgumentException("The tag for map_group_service_areas is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/vr_intro_0".equals(tag)) {
            return new com.tortafen.naviking3d.databinding.VrIntroBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for vr_intro is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/vr_help_0".equals(tag)) {
            return new com.tortafen.naviking3d.databinding.VrHelpBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for vr_help is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/vr_main_0".equals(tag)) {
            return new com.tortafen.naviking3d.databinding.VrMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for vr_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, the same "not found" value used by layoutIdMap.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered ("_all"); any other id returns null from SparseArray.get.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerLayoutIdLookup {
    /**
     * Two tags map to the same resource id, one per layout folder variant.
     */
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/map_group_service_areas_0", R.layout.map_group_service_areas);
      sKeys.put("layout-land/map_group_service_areas_0", R.layout.map_group_service_areas);
      sKeys.put("layout/vr_intro_0", R.layout.vr_intro);
      sKeys.put("layout/vr_help_0", R.layout.vr_help);
      sKeys.put("layout/vr_main_0", R.layout.vr_main);
    }
  }

  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty views array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a registered layout whose first view carries a tag still
      // returns null. A missing tag on that view throws first.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
}
