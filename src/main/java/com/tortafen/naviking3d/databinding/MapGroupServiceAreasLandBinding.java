package com.tortafen.naviking3d.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout-land/map_group_service_areas (generated form): the same views, laid out for landscape. */
public class MapGroupServiceAreasLandBinding extends MapGroupServiceAreasBinding {
  public MapGroupServiceAreasLandBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
