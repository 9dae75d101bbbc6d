/*
 * Shows six day map color styles as buttons and highlights the style currently stored. Tapping a
 * style records its index in the preview controller, applies it to the engine and opens the shared
 * map dialog as a preview. In the dialog, confirm saves the style as the day color, while cancel
 * or home put back the stored style before leaving. The highlighted button is recomputed on every
 * onEnter, after all six backgrounds are reset for the orientation captured in init.
 */
package com.tortafen.ui.settings;

import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class UIMapColorDay extends UIControl {
	private CompositeButton	mBtnHome;
	private CompositeButton mBtnBack;
	private	CompositeButton mBtnColorday01;
	private	CompositeButton mBtnColorday02;
	private	CompositeButton mBtnColorday03;
	private	CompositeButton mBtnColorday04;
	private	CompositeButton mBtnColorday05;
	private	CompositeButton mBtnColorday06;
	/**
	 * Holds the six style buttons in display order. The position in this list is the style index
	 * passed to the engine and the preview controller.
	 */
	private ArrayList<CompositeButton> mBtnList;
	/**
	 * Must have at least six entries, because init reads names 0 through 5 by button position.
	 */
	String[] mapSettingNames;
	private UIMapColorPreview control;
	
	/**
	 * Captured once in init and not refreshed on configuration changes. Both background helpers
	 * choose their drawable from this value.
	 */
	private int iOrientation;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnColorday01	= (CompositeButton) view.findViewById(R.id.colorday_btn_01);
		mBtnColorday02	= (CompositeButton) view.findViewById(R.id.colorday_btn_02);
		mBtnColorday03	= (CompositeButton) view.findViewById(R.id.colorday_btn_03);
		mBtnColorday04	= (CompositeButton) view.findViewById(R.id.colorday_btn_04);
		mBtnColorday05	= (CompositeButton) view.findViewById(R.id.colorday_btn_05);
		mBtnColorday06	= (CompositeButton) view.findViewById(R.id.colorday_btn_06);
		 
		control = (UIMapColorPreview) SceneManager.getController(R.layout.map_color_preview);
		
		iOrientation = activity.getResources().getConfiguration().orientation;
		
		if (mapSettingNames == null) {
			mapSettingNames = activity.getResources().getStringArray(R.array.map_color_settings);
	    }
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SceneManager.setUIView(R.layout.home); 
            }
        });
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SceneManager.setUIView(R.layout.map_color_setting);	
            }
        });

		// The list is cleared before refilling, so repeated init calls still leave exactly six
		// buttons in it.
		if(mBtnList == null)
		{
			mBtnList = new ArrayList<CompositeButton>();
		}
		
		mBtnList.clear();
		
		mBtnList.add(mBtnColorday01);
		mBtnList.add(mBtnColorday02);
		mBtnList.add(mBtnColorday03);
		mBtnList.add(mBtnColorday04);
		mBtnList.add(mBtnColorday05);
		mBtnList.add(mBtnColorday06);
		
		int idx = 0;
		for(final CompositeButton btn:mBtnList)
		{
			// Each listener keeps its own copy of the index; for example, the fourth button always
			// passes 3.
			final int _idx = idx;
			btn.setLabelString(mapSettingNames[idx]);	
        	btn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {		
        			 control.setPreferenceValue(_idx);
        			 mapPreview(_idx);
             }
                                          });			
        ++idx;
		}
	}	

    /**
     * Applies the style to the engine before the dialog opens, so the preview already draws in the
     * chosen colors. The dialog is centred on the current location, and its soft keys and home
     * button are rewired here each time.
     */
    private void mapPreview(final int mapStyle) {
		NaviEngine.setmapcolor(mapStyle);
		MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
		mapDlg.clearCache();
		mapDlg.setPosition(LocationEngine.currPos.Lon, LocationEngine.currPos.Lat);
		mapDlg.setTitle(activity.getResources().getString(R.string.map_color_setting_preview));
		mapDlg.setPositionText(activity.getResources().getString(R.string.navi_map_point));
		mapDlg.mBtnLSK.setVisibility(View.VISIBLE);
		mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.confirm));
		mapDlg.mBtnLSK.setIconNormal(R.drawable.button_ok_off);
		mapDlg.mBtnLSK.setIconHighlite(R.drawable.button_ok_on);
		// Saves the previewed style only on confirm, then goes to the map color settings screen
		// rather than back to this list.
		mapDlg.mBtnLSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsManager.setMapDay(mapStyle);
                SceneManager.setUIView(R.layout.map_color_setting);
			}
		});
		mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.cancel));
		mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel puts the engine back to the saved day color and returns to this list.
				NaviEngine.setmapcolor(SettingsManager.getMapDay());
           	 	SceneManager.setUIView(R.layout.map_color_day);
			}
		});
		mapDlg.mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviEngine.SetMapStyle(SettingsManager.getMapDay());
                SceneManager.setUIView(R.layout.home);                
			}
		});
		SceneManager.setUIView(R.layout.navi_map_dialog);
    }
    
    /**
     * Resets every button to its normal background so only one highlight remains after onEnter. It
     * does nothing if init has not built the list yet.
     */
    private void rotateScreen() {    	    	
    	if(mBtnList != null)
    	{
    		for(CompositeButton btn:mBtnList)
    		{
    			setBtnBackground(btn);
    		}
    	}
    	else
    	{
    		return;
    	} 	
    }

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		rotateScreen();
		int mapDay = SettingsManager.getMapDay();
        // Stored values 1 to 5 highlight buttons two to six; any other value, including 0,
        // highlights the first button.
        if (mapDay == 1) {
            setBtnBackgroundHighlight(mBtnColorday02);
        }else if (mapDay == 2) {
        	setBtnBackgroundHighlight(mBtnColorday03);
        }else if (mapDay == 3) {
        	setBtnBackgroundHighlight(mBtnColorday04);
        }else if (mapDay == 4) {
        	setBtnBackgroundHighlight(mBtnColorday05);
        }else if (mapDay == 5) {
        	setBtnBackgroundHighlight(mBtnColorday06);
        }else {
        	setBtnBackgroundHighlight(mBtnColorday01);
         }    	
	}
	
	private void setBtnBackground(CompositeButton btn) {
	    	// In an orientation that is neither landscape nor portrait, the background is left
	    	// unchanged.
	    	if (iOrientation == Configuration.ORIENTATION_LANDSCAPE)
		       btn.setBackgroundNormal(R.drawable.button_03_off_l);
	         else if (iOrientation == Configuration.ORIENTATION_PORTRAIT)
		       btn.setBackgroundNormal(R.drawable.button_03_off);         	 
	}	  
	    
	private void setBtnBackgroundHighlight(CompositeButton btn) {
	    	if (iOrientation == Configuration.ORIENTATION_LANDSCAPE)
		       btn.setBackgroundNormal(R.drawable.button_03_highlite_l);
	    	else if (iOrientation == Configuration.ORIENTATION_PORTRAIT)
		       btn.setBackgroundNormal(R.drawable.button_03_highlite);
	}
	 
	 
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        // The Back key runs the Back button's listener, which returns to the map color settings
        // screen, and always consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            View.OnClickListener ClickListener = (View.OnClickListener) btnBack.getOnClickListener();
            if (ClickListener != null) {
            	ClickListener.onClick(btnBack);
            }
            return true;
        }
        else
            return super.onKeyPressed(keyCode, event);
    }

	
}
