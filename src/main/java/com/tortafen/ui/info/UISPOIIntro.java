/*
 * Shows one special POI's introduction page. On entry it reads the POI handle and selected id from
 * the theme list controller and fetches the POI's data from the native engine. It joins the text
 * sections into one body, builds a title with the sub-branch, and shows photo 0 scaled to the
 * screen with a zoom badge. Buttons lead home, back, to the POI info page (which receives mPOIInfo
 * and mSPOIData) or to the photo grid (which receives the sub-branch and reads the rest back
 * through this class's getters). The Back and Menu keys replay the back and info button clicks.
 */
package com.tortafen.ui.info;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

public class UISPOIIntro extends UIControl {
	
	/**
	 * Landscape photo width is the screen width divided by 3, so an 800 px screen gives 266 px;
	 * portrait photo height is the free height divided by 2.3.
	 */
	private static final float IMG_ORIENTATION_LAND_RATIO = 3f;
	private static final float IMG_ORIENTATION_PORT_RATIO = 2.3f;
	
	private UIThemeList mControl;
	/**
	 * Handle and id are copied from UIThemeList on every entry and are read back by UISPOIPhoto
	 * through getPOIHandle and getPOIId.
	 */
	private int mPOIHandle;
	private int mPOIId;
	private SPOIData mSPOIData;
	/**
	 * Built once in init with type 0 and the localized title; only subBranch is updated on each
	 * entry before it is handed to UIPOIInfo.
	 */
	private POIInfo mPOIInfo;
	private TextView mTitle;
	private ImageView mIvPhoto;
	CompositeButton btnInfo;

	@Override
	protected void init() {
		// An anonymous subclass whose instance initializer fills the inherited fields; it needs
		// activity to be set before init runs.
		mPOIInfo = new POIInfo() {
			{
				poiType = 0;
				poiTitle = activity.getResources().getString(R.string.guidebook_poi_info);
			}
		};
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnInfo = (CompositeButton) view.findViewById(R.id.btn_info);
		mIvPhoto = (ImageView) view.findViewById(R.id.image_poi_photo);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hands over whatever the last onEnter loaded, so the info page shows the same POI
				// as this page.
				UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
	        	mPOIInfoControl.setPOIInfo(mPOIInfo);
	        	mPOIInfoControl.setSPOIData(mSPOIData);
	        	
	        	SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		mIvPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the sub-branch is pushed here; UISPOIPhoto pulls the handle, id and data
				// from this controller when it enters.
				UISPOIPhoto mControl = (UISPOIPhoto)SceneManager.getController(R.layout.info_spoi_photo);
				mControl.setSubBranch(mSPOIData.SubBranch);
				SceneManager.setUIView(R.layout.info_spoi_photo);
			}
		});
	}
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
        
        // The theme list must already hold the handle and selected id, because this page has no
        // other source for them.
        mControl = (UIThemeList) SceneManager.getController(R.layout.info_theme_list);
        mPOIHandle = mControl.getPOIHandle();
        mPOIId = mControl.getSelPOIId();
        
    	// A null result leaves both the introduction and the title as empty strings.
    	mSPOIData = SPOINtvEngine.GetSPOIInfoById(mPOIHandle, mPOIId);
    	
    	String mIntroduction = "";
    	if ( mSPOIData != null ) {
	    	mIntroduction = mSPOIData.Introduction;
	    	// Each later section is appended on its own line only when non-empty, so Introduction
	    	// "A", Recommend "" and Story "B" give "A\nB".
	    	if (mSPOIData.Recommend.length() > 0)
	    	{
	    		mIntroduction = mIntroduction + "\n" + mSPOIData.Recommend;
	    	}
	    	if (mSPOIData.Story.length() > 0)
	    	{
	    		mIntroduction = mIntroduction + "\n" + mSPOIData.Story;
	    	}
	    	if (mSPOIData.Bus_Time.length() > 0)
	    	{
	    		mIntroduction = mIntroduction + "\n" + mSPOIData.Bus_Time;
	    	}
	    	if (mSPOIData.price.length() > 0)
	    	{
	    		mIntroduction = mIntroduction + "\n" + mSPOIData.price;
	    	}
	    	if (mSPOIData.internet.length() > 0)
	    	{
	    		mIntroduction = mIntroduction + "\n" + mSPOIData.internet;
	    	}
    	}
    	    	
    	mTitle = (TextView) view.findViewById(R.id.info_guidebook_label_name);
    	
    	String strTitle = "";
    	if ( mSPOIData != null ) {
	    	strTitle=mSPOIData.Name;
	    	// Copied even when empty, so the info page always gets the sub-branch of the current
	    	// POI.
	    	mPOIInfo.subBranch=mSPOIData.SubBranch;
	    	// A non-empty sub-branch is shown in brackets, e.g. "Museum" and "East" give
	    	// "Museum(East)".
	    	if(mSPOIData.SubBranch!=null && !mSPOIData.SubBranch.equals(""))
	    	{
	    		strTitle += "(" + mSPOIData.SubBranch + ")";
	    	}
    	}

    	if ( mTitle != null )
    		mTitle.setText(strTitle);
    	
    	// set and show mIntroduction
    	TextView tvIntro = (TextView) view.findViewById(R.id.label_poi_intro);
    	// Turns web addresses in the text, such as the internet section, into tappable links.
    	tvIntro.setAutoLinkMask(Linkify.WEB_URLS);
    	tvIntro.setLinksClickable(true);
    	tvIntro.setText(mIntroduction);

    	// Asks for the byte length of photo index 0; zero means there is no photo and the image
    	// view is removed from the layout.
    	int photoLen = SPOINtvEngine.GetSPOIPhotoInfoById(mPOIHandle, mPOIId, 0);
    	if ( photoLen == 0) {
    		mIvPhoto.setVisibility(View.GONE);
    	}
    	else {
    		mIvPhoto.setVisibility(View.VISIBLE);
    		byte[] bs = new byte[photoLen];
    		// Decoding uses the returned array; if decoding runs out of memory the error is only
    		// logged and the image view keeps whatever it showed before.
    		byte[] bs1 = SPOINtvEngine.ReadPhotoData(mPOIHandle, photoLen);
    		try {
        		Bitmap bm = BitmapFactory.decodeByteArray(bs1, 0, photoLen);
        		if ( bm != null )
        			mIvPhoto.setImageBitmap(getRightSizeBitmap(bm));
    		} catch ( OutOfMemoryError e ) {
    			e.printStackTrace();
    		}
    		// scroll to the top
    		ScrollView sv = (ScrollView) view.findViewById(R.id.poi_intro_scrollview);
    		sv.scrollTo(0, 0);
    	}
    	
	}
	
	/**
	 * Scales the source to fit the current orientation, keeping its aspect ratio, then draws the
	 * zoom icon in the bottom-right corner. Both the source and the icon are recycled, so callers
	 * must not reuse the source. For example, in landscape with screen_width 800, a 400x300 source
	 * gives width 266 and height 199. In portrait, a 1280 px high screen with a 60 px head_tile
	 * gives (1280-120)/2.3 = 504 high and 672 wide.
	 */
	private Bitmap getRightSizeBitmap(Bitmap src) {
		
		// get total width & height
		DisplayMetrics dm = NaviKingUtils.Screen.GetDisplayMetrics();
		
		// zoom+ png
		Bitmap bmZoom = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.photo_view);
		
		// Orientation decides which side is fixed: width in landscape, height in portrait.
		int nOrientation = activity.getResources().getConfiguration().orientation;
		
		// calculate src width & height ratio
		float ratio = (float)src.getWidth() / (float)src.getHeight();
		
		// calculate new width & height depend on orientation
		int photo_width, photo_height;
		if ( nOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// Landscape takes the width from a dimension resource rather than from the display
			// metrics.
			int total_width = activity.getResources().getDimensionPixelOffset(R.dimen.screen_width);
			photo_width = (int) ( total_width / IMG_ORIENTATION_LAND_RATIO );
			photo_height = (int) ( photo_width / ratio );
		}
		else {
			// Portrait subtracts twice the head_tile bitmap height from the screen height before
			// dividing.
			int bottom_height = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.head_tile).getHeight();
			int total_height = dm.heightPixels - bottom_height*2;
			photo_height = (int) ( total_height / IMG_ORIENTATION_PORT_RATIO );
			photo_width = (int) ( photo_height * ratio );
		}
		Bitmap bmResize = Bitmap.createScaledBitmap(src, photo_width, photo_height, false);

		// combine pics
		Canvas canvas = new Canvas(bmResize);
		// The icon's top-left is offset by its own size, so its bottom-right corner meets the
		// photo's.
		canvas.drawBitmap(bmZoom, photo_width - bmZoom.getWidth(), photo_height - bmZoom.getHeight(), new Paint());

		// release resource
		bmZoom.recycle();
		src.recycle();
		
		return bmResize;
	}
	
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}

	/**
	 * These getters are how UISPOIIntro's state reaches UISPOIPhoto when the photo page enters.
	 */
	public int getPOIHandle() {
		return mPOIHandle;
	}
	
	public int getPOIId() {
		return mPOIId;
	}
	
	public SPOIData getSPOIData() {
		return mSPOIData; 	
	}
	
	public POIInfo getPOIInfo(){
		 
		return mPOIInfo; 
		
	}

	/**
	 * Back and Menu fire their button's listener only when that button is shown and enabled, yet
	 * both keys report the event as handled either way; other keys go to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean isEventHandled = true;
		
    	Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	
        	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        	if ( btnBack.isShown() && !btnBack.isDisabled() ) {
        		View.OnClickListener ClickListener = btnBack.getOnClickListener();
        		if ( ClickListener != null )
        			ClickListener.onClick(btnBack);
        	}

        } else if( keyCode == KeyEvent.KEYCODE_MENU ){
        	
        	// Menu maps to the info button, opening the POI info page.
        	CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_info);
        	if ( btnOption.isShown() && !btnOption.isDisabled() ) {
        		View.OnClickListener ClickListener = btnOption.getOnClickListener();
        		if ( ClickListener != null )
        			ClickListener.onClick(btnOption);
        	}

        } else
        	isEventHandled = super.onKeyPressed(keyCode, event);
        
        
		return isEventHandled;
        
	}
	
}
