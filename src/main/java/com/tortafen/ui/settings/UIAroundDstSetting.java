/*
 * Shows six radius buttons for the search distance around a destination, saves the chosen one
 * through SettingsManager and goes back to the previous screen. init finds the buttons, reads the
 * screen orientation once and attaches the listeners. Each radius listener saves its constant,
 * logs the saved value, calls returnToPrevious and then resets all six backgrounds to the off
 * image for the current orientation. onEnter reads the saved value back and highlights the
 * matching button, using the drawables ending in _l in landscape. The hardware back key runs the
 * back button's own listener.
 */
package com.tortafen.ui.settings;

import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIAroundDstSetting extends UIControl{

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnAround500m;
	private CompositeButton mBtnAround1km;
	private CompositeButton mBtnAround3km;
	private CompositeButton mBtnAround5km;
	private CompositeButton mBtnAround10km;
	private CompositeButton mBtnAround20km;
	
	/**
	 * Read once in init and compared only against landscape and portrait; any other orientation
	 * value makes the listeners and onEnter leave every background unchanged.
	 */
	private int iOrientation;
	
	@Override
	protected void init() {
		
 		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnAround500m = (CompositeButton)view.findViewById(R.id.around_btn_500m);
		mBtnAround1km = (CompositeButton)view.findViewById(R.id.around_btn_1km);
		mBtnAround3km = (CompositeButton)view.findViewById(R.id.around_btn_3km);
		mBtnAround5km = (CompositeButton)view.findViewById(R.id.around_btn_5km);
		mBtnAround10km = (CompositeButton)view.findViewById(R.id.around_btn_10km);
		mBtnAround20km = (CompositeButton)view.findViewById(R.id.around_btn_20km);
		
		// Captured here rather than in each handler, so the listeners and onEnter all branch on
		// the orientation that was current when init ran.
		iOrientation = activity.getResources().getConfiguration().orientation;
		// Declared final so the anonymous listeners can capture it; the index order 500m, 1km,
		// 3km, 5km, 10km, 20km is the order btnAroundOff and btnAroundWiderOff walk through as
		// indices 0 to 5.
		final CompositeButton[] arrBtnAround ={mBtnAround500m, mBtnAround1km, mBtnAround3km, mBtnAround5km, mBtnAround10km, mBtnAround20km};
		
		//OnClickListener
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		
		mBtnAround500m.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The setting is written only when the clicked view is non-null; the log, the
				// navigation and the background reset below run either way.
				if(v != null){

					if(mBtnAround500m==arrBtnAround[0]){
					SettingsManager.setAroundDst(SettingsManager.AROUND_DST_500M);
				}
			}
				//把值拿出來
				int i = SettingsManager.getAroundDst();
				// Logs the value read back from SettingsManager, not the constant just written, so
				// it shows what was actually stored.
				Log.d("GeoBot","around-value" + '=' + i);
				//回到上一個頁面
				returnToPrevious();
				
				//橫,豎屏
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					// All six buttons are switched off after leaving the screen, because onEnter
					// lights only one button for most saved values and expects the others to be
					// off already.
					btnAroundWiderOff(arrBtnAround);
				} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					btnAroundOff(arrBtnAround);
				} 
			}
		});
		
		mBtnAround1km.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v != null){
					if(mBtnAround1km==arrBtnAround[1]){
					// Same pattern as the 500m listener, with array index 1 and the 1KM constant.
					SettingsManager.setAroundDst(SettingsManager.AROUND_DST_1KM);
				}
			}  
				//把值拿出來
				int i = SettingsManager.getAroundDst();
				Log.d("GeoBot","around-value" + '=' + i);
				//回到上一個頁面
				returnToPrevious();
		
				//橫,豎屏
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					btnAroundWiderOff(arrBtnAround);
				} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					btnAroundOff(arrBtnAround);
				} 
			}
		});
		
		mBtnAround3km.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v != null){
					if(mBtnAround3km==arrBtnAround[2]){
					// Index 2 holds the 3km button, matching the order in arrBtnAround.
					SettingsManager.setAroundDst(SettingsManager.AROUND_DST_3KM);
				}
			} 
				//把值拿出來
				int i = SettingsManager.getAroundDst();
				Log.d("GeoBot","around-value" + '=' + i);
				//回到上一個頁面
				returnToPrevious();
				
				//橫,豎屏
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					btnAroundWiderOff(arrBtnAround);
				} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					btnAroundOff(arrBtnAround);
				} 
			}
		});
		
		mBtnAround5km.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v != null){
					if(mBtnAround5km==arrBtnAround[3]){
					// The 5km constant has no branch of its own in onEnter; it is highlighted
					// through that method's fallback branch.
					SettingsManager.setAroundDst(SettingsManager.AROUND_DST_5KM);
				}
			} 
				//把值拿出來
				int i = SettingsManager.getAroundDst();
				Log.d("GeoBot","around-value" + '=' + i);
				//回到上一個頁面
				returnToPrevious();
			
				//橫,豎屏
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					btnAroundWiderOff(arrBtnAround);
				} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					btnAroundOff(arrBtnAround);
				} 
			}
		});
		
		mBtnAround10km.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v != null){
					if(mBtnAround10km==arrBtnAround[4]){
					SettingsManager.setAroundDst(SettingsManager.AROUND_DST_10KM);
				}
			} 
				//把值拿出來
				int i = SettingsManager.getAroundDst();
				Log.d("GeoBot","around-value" + '=' + i);
				//回到上一個頁面
				returnToPrevious();

				//橫,豎屏
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					btnAroundWiderOff(arrBtnAround);
				} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					btnAroundOff(arrBtnAround);
				} 
			}
		});
		
		mBtnAround20km.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v != null){
					if(mBtnAround20km==arrBtnAround[5]){
						// Index 5 is the last entry, so the off helpers must keep six elements for
						// this button to be reset.
						SettingsManager.setAroundDst(SettingsManager.AROUND_DST_20KM);
					}
			} 
				//把值拿出來
				int i = SettingsManager.getAroundDst();
				Log.d("GeoBot","around-value" + '=' + i);
				//回到上一個頁面
				returnToPrevious();
			
				//橫,豎屏
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					btnAroundWiderOff(arrBtnAround);
				} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					btnAroundOff(arrBtnAround);
				} 
			}
		});
		
	}

	@Override
	protected void loadSubViews() {
	
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		/*
		 * 將Highlite背景和所儲存的搜尋半徑值做連結 
		 */
		int i = SettingsManager.getAroundDst();  
		// Built locally because the fallback branch below needs the whole set to switch every
		// button off.
		CompositeButton[] arrBtnAround ={mBtnAround500m, mBtnAround1km, mBtnAround3km, mBtnAround5km, mBtnAround10km, mBtnAround20km};
		
		
		// The chain tests 500m, 1km, 3km, 10km and 20km in turn; a saved 5km value or any
		// unrecognised value falls through to the final else and lights 5km. For example, a stored
		// AROUND_DST_5KM matches none of these tests and ends in that branch.
		if(i==SettingsManager.AROUND_DST_500M){
			if(iOrientation==Configuration.ORIENTATION_LANDSCAPE){
				// Only this one button's background changes here; the other five keep whatever
				// background they already have.
				mBtnAround500m.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==Configuration.ORIENTATION_PORTRAIT){
				mBtnAround500m.setBackgroundNormal(R.drawable.button_03_highlite);
			}
			
		}
		
		else if(i==SettingsManager.AROUND_DST_1KM){
			if(iOrientation==Configuration.ORIENTATION_LANDSCAPE){
				mBtnAround1km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==Configuration.ORIENTATION_PORTRAIT){
				mBtnAround1km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		}else 
		if(i==SettingsManager.AROUND_DST_3KM){
			if(iOrientation==Configuration.ORIENTATION_LANDSCAPE){
				

				mBtnAround3km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==Configuration.ORIENTATION_PORTRAIT){
				mBtnAround3km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		}else 
		
		if(i==SettingsManager.AROUND_DST_10KM){
			if(iOrientation==Configuration.ORIENTATION_LANDSCAPE){
				mBtnAround10km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==Configuration.ORIENTATION_PORTRAIT){
				mBtnAround10km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		}else 
		
		if(i==SettingsManager.AROUND_DST_20KM){
			if(iOrientation==Configuration.ORIENTATION_LANDSCAPE){
				
				mBtnAround20km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==Configuration.ORIENTATION_PORTRAIT){
				mBtnAround20km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		}
		
		else{
			//其餘的值(包括5000m)則顯示5km.
			//先把所有按鈕關閉
			//接著再使用setBackgroundNormal把5km的按鈕點亮
			if(iOrientation==Configuration.ORIENTATION_LANDSCAPE){
				// This is the only branch that clears all six buttons before lighting one, so an
				// unrecognised saved value still ends with exactly one button highlighted.
				btnAroundWiderOff(arrBtnAround);
				
				mBtnAround5km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==Configuration.ORIENTATION_PORTRAIT){
				btnAroundOff(arrBtnAround);
				
				mBtnAround5km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		

	}
	
	/**
	 * Portrait variant; it reads indices 0 to 5 directly, so an array with fewer than six entries
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void btnAroundOff(CompositeButton[] btnAround){
				btnAround[0].setBackgroundNormal(R.drawable.button_03_off);
		        btnAround[1].setBackgroundNormal(R.drawable.button_03_off);
				btnAround[2].setBackgroundNormal(R.drawable.button_03_off);
				btnAround[3].setBackgroundNormal(R.drawable.button_03_off);
				btnAround[4].setBackgroundNormal(R.drawable.button_03_off);
				btnAround[5].setBackgroundNormal(R.drawable.button_03_off);
			}
	
	/**
	 * Landscape variant of btnAroundOff, using the off drawable ending in _l so the reset matches
	 * the highlight images used in landscape.
	 */
	private void btnAroundWiderOff(CompositeButton[] btnAround){
				btnAround[0].setBackgroundNormal(R.drawable.button_03_off_l);
		        btnAround[1].setBackgroundNormal(R.drawable.button_03_off_l);
				btnAround[2].setBackgroundNormal(R.drawable.button_03_off_l);
				btnAround[3].setBackgroundNormal(R.drawable.button_03_off_l);
				btnAround[4].setBackgroundNormal(R.drawable.button_03_off_l);
				btnAround[5].setBackgroundNormal(R.drawable.button_03_off_l);
			}
	
	/**
	 * 實體按鈕(Hard Key)
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean isHandled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			isHandled = true;
			// Found by the same id as mBtnBack, so running its listener has the same effect as
			// tapping back: returnToPrevious.
			CompositeButton BtnRSK = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = BtnRSK.getOnClickListener();
			// If no listener is attached, the key is still reported as handled, which stops it
			// from reaching the default handling.
			if (ClickListener != null) {
				ClickListener.onClick(BtnRSK);
			}
			break;
		default:
			// All other keys go to UIControl, and its result decides whether the key counts as
			// handled.
			isHandled = super.onKeyPressed(keyCode, event);
			break;
		}

		return isHandled;
	}
}
