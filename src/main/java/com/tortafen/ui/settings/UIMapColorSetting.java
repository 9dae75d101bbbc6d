/*
 * Lets the user pick between automatic, day and night map styles and opens the day color list. The
 * current day color's name is shown on a button. init binds the widgets and reads the names array.
 * onEnter converts the stored style into a selector position and labels the color button from the
 * stored day index. The selector listener converts the position back into a stored style.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIMapColorSetting extends UIControl {
	 private static final int MAP_STYLE_AUTO = 0;
	 private static final int MAP_STYLE_DAY = 1;
	 private static final int MAP_STYLE_NIGHT = 2;
	 private CompositeButton mBtnHome;
	 private CompositeButton mBtnBack;
	 private CompositeButton mBtnColor;
	 private TextSelector selectorMapStyle;
	 /**
	  * Indexed directly by the stored day color, so it needs an entry for every value
	  * SettingsManager.getMapDay can return.
	  */
	 private String[] mapSettingNames;
	 
	 @Override
	 protected void init() {
		 mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		 mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		 mBtnColor= (CompositeButton) view.findViewById(R.id.color_btn_colorday);
		 selectorMapStyle = (TextSelector) view.findViewById(R.id.color_selector_color);
		 
		 if (mapSettingNames == null) {
			 mapSettingNames = activity.getResources().getStringArray(R.array.map_color_settings);
		 }
			
		 mBtnHome.setOnClickListener(new View.OnClickListener()
	        {

	            public void onClick(View v)
	            {
	            	 SceneManager.setUIView(R.layout.home);
	            }

	           
	        });
		 
		 mBtnBack.setOnClickListener(new View.OnClickListener()
	        {

	            public void onClick(View v)
	            {
	            	 SceneManager.setUIView(R.layout.navi_map_setting);
	            }

	           
	        });
		
		mBtnColor.setOnClickListener(new View.OnClickListener()
	        {

	            public void onClick(View v)
	            {
	            	SceneManager.setUIView(R.layout.map_color_day);
	            }

	        });
			
		selectorMapStyle.setTextSelectorEventListener(selectMapStyle);
		
	 }	
	 
	 private TextSelector.TextSelectorEventListener selectMapStyle = new TextSelector.TextSelectorEventListener()
	    {
	        // Selector positions and stored codes are not the same numbers. Entry 0 stores 2,
	        // entry 1 stores 0, and entry 2 stores 1, and onEnter applies the inverse mapping.
	        public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue)
	        {
	        	// The match is on the displayed text of this array. Text that matches none of the
	        	// first three entries leaves the style unchanged.
	        	String[] arry = activity.getResources().getStringArray(R.array.map_color_setting);	        	
	        	if(newValue != null) {
	        		if (newValue.equals(arry[MAP_STYLE_AUTO])){
	        			SettingsManager.setMapStyle(MAP_STYLE_NIGHT);
	        		} else if (newValue.equals(arry[MAP_STYLE_DAY])) {
	        			SettingsManager.setMapStyle(MAP_STYLE_AUTO);
	        		} else if (newValue.equals(arry[MAP_STYLE_NIGHT])) {
	        			SettingsManager.setMapStyle(MAP_STYLE_DAY);
	        		}
	        	} 
	        }

	        public void onTextLeftClick() {
	        	
	        }

	        public void onTextRightClick() {
	        	
	        }
	    };
	    
	@Override
	protected void loadSubViews() {
	}
		
	@Override
	protected void onEnter() {
		super.onEnter();
		  int mapStyle = SettingsManager.getMapStyle();
		 // For example, a stored 0 selects position 1 and a stored 2 selects position 0, so the
		 // listener would store the same code back. Any other stored value leaves the selector as
		 // it was.
		 switch(mapStyle) {
		     case MAP_STYLE_AUTO:
		    	  selectorMapStyle.setTextContent(1);
		          break;
		     case MAP_STYLE_DAY:
		    	  selectorMapStyle.setTextContent(2);
		          break;
		     case MAP_STYLE_NIGHT:
		    	  selectorMapStyle.setTextContent(0);
		          break;
		 }
		 
		 int mapIdx = SettingsManager.getMapDay();
		 // The label is refreshed on each entry, so a color confirmed in the day color list shows
		 // up when the user returns here.
		 mBtnColor.setLabelString(mapSettingNames[mapIdx]);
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
        // The Back key follows the Back button to the map settings screen and always consumes the
        // event.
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
