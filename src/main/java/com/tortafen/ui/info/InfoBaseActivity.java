package com.tortafen.ui.info;

import android.os.Bundle;

import com.tortafen.model.MapPoint;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIMap;

/**
 * Base of the info screens that bind their layout themselves (data binding): bindLayout replaces
 * the plain content view, and setupAdapter fills the lists once the screen is built.
 */
public abstract class InfoBaseActivity extends BaseActivity {

	private boolean bindingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAdapter();
	}

	/**
	 * BaseActivity sets the layout here; it goes through bindLayout, whose own setContentView call
	 * (e.g. DataBindingUtil's) then sets it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (bindingLayout) {
			super.setContentView(layoutResID);
			return;
		}
		bindingLayout = true;
		try {
			bindLayout(layoutResID);
		} finally {
			bindingLayout = false;
		}
	}

	public void bindLayout(int layoutResId) {
		setContentView(layoutResId);
	}

	public void setupAdapter() {
	}

	/** The place that showMapPoint opens on the map; none by default. */
	protected MapPoint getMapPoint() {
		return null;
	}

	/** Opens the map page on getMapPoint(), marked with its name. */
	public void showMapPoint() {
		MapPoint point = getMapPoint();
		if (point == null) {
			return;
		}
		startActivity(BasePoiInfoActivity.IntentFactory.createWgs84Intent(this, UIMap.class,
				EvvovoApi.PROJ_MaptoWGS84(point.x, point.y), point.name, 0));
	}
}
