/*
 * Destination menu offering home screen, cancel, search, navigation to the saved home, and route
 * POIs. Navigating home goes through an authorization gate and an optional INS setup screen. It
 * then reads the home record from the favorites database and either starts navigation preparation
 * or shows a not-set dialog. onEnter enables the along-route button only when the current routing
 * path has entries. Pressing that button flags RoutePOIDialog for refresh before showing it.
 */
package com.tortafen.ui.navi;

import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.POIData;
import com.tortafen.navi.PathManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class SetDestDialog extends UIControl {
	private CompositeButton mBtnHome;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnNaviSearch;
	private CompositeButton mBtnNaviHome;
	private CompositeButton mBtnNaviAlongroute;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnNaviSearch = (CompositeButton) view.findViewById(R.id.navi_btn_search);
		mBtnNaviHome = (CompositeButton) view.findViewById(R.id.navi_btn_home);
		mBtnNaviAlongroute = (CompositeButton) view.findViewById(R.id.navi_btn_alongroute);
		
		mBtnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				returnToPrevious();
			}
		});
		
		mBtnNaviSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mBtnNaviHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Bundled into one Runnable so it can be run either directly on the UI thread or
				// handed to the lite-version check.
				Runnable mRunnable = new Runnable(){
					@Override
					public void run()
					{
						// INS counts as enabled only when the setting equals 1.
						boolean isINSEnable = (SettingsManager.getNaviINS() == 1);
						
						// Opens the favorites database and reads the home entry; the finally block
						// closes the adapter and cursor even if the lookup throws.
						Runnable rNavi = new Runnable(){
							@Override
							public void run()
							{
								FavListDBAdapter mAdapter = new FavListDBAdapter(activity);
								Cursor cursor = mAdapter.open().getHome();
								try
								{
								
								activity.startManagingCursor(cursor);

								// An empty cursor means no home is saved, which leads to the
								// not-set dialog.
								if (cursor.moveToFirst()) // To check if home exists
								{
									long rowIndex = cursor.getLong(cursor
											.getColumnIndexOrThrow("_id"));

									POIData poiData = mAdapter.getPOIData(rowIndex);

									// When no POIData is found for the row, nothing happens and no
									// screen change occurs.
									if (poiData != null)
									{
										NaviKing.naviManager.GoNaviPrepare(poiData.lat, poiData.lon, poiData.poiName,
												poiData.road_id);
									}
								}
								else
								{
									SceneManager.setUIView(R.layout.navi_home_not_set_dialog);
								}
								
								}
								finally
								{
								mAdapter.close();
								
								activity.stopManagingCursor(cursor);
								cursor.close();
								}
							}	
						};
						
						// Unless the INS setup step was already passed, the setup screen is shown
						// first and runs rNavi after the user finishes it.
						if (isINSEnable && !UINaviCarINSSetting.getPassStep())
						{
							UINaviCarINSSetting ctrl = (UINaviCarINSSetting) SceneManager.getController(R.layout.navi_car_ins_setting);
							ctrl.setRunnableAfterSetting(rNavi);
							SceneManager.showUIView(R.layout.navi_car_ins_setting);
						}
						else
						{
							rNavi.run();
						}
					}
				};
				
				// Without navigation authorization, mRunnable goes to doLiteVersionNaviCheck,
				// which decides whether to run it.
				if (!AuthManager.CheckNavigation())
				{
					AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
				}
				else
				{
					activity.runOnUiThread(mRunnable);
				}
			}
		});
		
		mBtnNaviAlongroute.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				RoutePOIDialog ctrl = (RoutePOIDialog) SceneManager.getController(R.layout.navi_route_poi_dialog);  
				// Flagged before the scene switch so the dialog's onEnter rebuilds its list from
				// the current route.
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.navi_route_poi_dialog);
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		// Any exception here, such as an unset path manager, leaves the button in its previous
		// state.
		try
		{
			
			PathManager pathMgr = NaviKing.pathManager;
			if(pathMgr.getRoutingPathSize() > 0)
			{
				this.mBtnNaviAlongroute.setDisabled(false);
				this.mBtnNaviAlongroute.setIconNormal(R.drawable.icon_middle_alongroute_off);
			}
			else
			{
				this.mBtnNaviAlongroute.setDisabled(true);
				this.mBtnNaviAlongroute.setIconNormal(R.drawable.icon_middle_alongroute_disable);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onExit() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back mirrors btn_cancel. It runs that listener only when the button is shown and
		// enabled, and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_cancel);

			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();

				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}

			}

			return true;
		}
		else
		{
			return super.onKeyPressed(keyCode, event);
		}
	}
}
