package com.tortafen.naviking3d.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.naviking.std.R;

import viewmodel.VoiceViewModel;

/** Binding of layout/vr_main (generated form); variable viewModel. */
public class VrMainBinding extends ViewDataBinding {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.titleText, 1);
    sViewsWithIds.put(R.id.normalPanel, 2);
    sViewsWithIds.put(R.id.micContainer, 3);
    sViewsWithIds.put(R.id.micRing, 4);
    sViewsWithIds.put(R.id.micIcon, 5);
    sViewsWithIds.put(R.id.help, 6);
    sViewsWithIds.put(R.id.resultList, 7);
    sViewsWithIds.put(R.id.selectPanel, 8);
    sViewsWithIds.put(R.id.extendDest, 9);
    sViewsWithIds.put(R.id.replaceDest, 10);
    sViewsWithIds.put(R.id.addWaypoint, 11);
  }

  public final TextView titleText;
  public final LinearLayout normalPanel;
  public final FrameLayout micContainer;
  public final ImageView micRing;
  public final ImageView micIcon;
  public final Button help;
  public final ListView resultList;
  public final LinearLayout selectPanel;
  public final Button extendDest;
  public final Button replaceDest;
  public final Button addWaypoint;

  private VoiceViewModel mViewModel;

  public VrMainBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }

  private VrMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.titleText = (TextView) bindings[1];
    this.normalPanel = (LinearLayout) bindings[2];
    this.micContainer = (FrameLayout) bindings[3];
    this.micRing = (ImageView) bindings[4];
    this.micIcon = (ImageView) bindings[5];
    this.help = (Button) bindings[6];
    this.resultList = (ListView) bindings[7];
    this.selectPanel = (LinearLayout) bindings[8];
    this.extendDest = (Button) bindings[9];
    this.replaceDest = (Button) bindings[10];
    this.addWaypoint = (Button) bindings[11];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void setViewModel(VoiceViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  public VoiceViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  public static VrMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.vr_main, root, attachToRoot);
  }
}
