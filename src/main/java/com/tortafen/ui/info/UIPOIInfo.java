/*
 * Shows the detail screen for one point of interest, built from one of three source records that
 * POIInfo.poiType selects: an SPOIData, a KwnBranch or an SmsFileData. A caller sets the POIInfo
 * and the matching record, and optionally a unique code, a movie or a trip note, before the scene
 * is entered. onEnter then fills the header and icon, works out phone, address, coordinates and
 * the detail type, fills up to three info buttons in order, wires the back button by returnType
 * and writes the POI into the history database. Detail buttons run web-service requests through
 * the shared UIInternetConnecting controller as exec, post-exec and cancel runnables, passing
 * results through fields such as mbWsResult and mWsStringResult. backupPOIInfo and restorePOIInfo
 * save this state and put it back across a trip to the map dialog.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.Movie;
import com.tortafen.model.POIData;
import com.tortafen.model.POIInfo;
import com.tortafen.model.ShareData;
import com.tortafen.model.SmsFileData;
import com.tortafen.model.YahooComment;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.NaviMainDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.SharePoiUtility;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UIPOIInfo extends UIControl {

	/**
	 * Log tag, used by backupPOIInfo when DEBUG is on.
	 */
	public static final String TAG = "UIPOIInfo";
	
	
	// Movie
	private Movie mMovie;
	/**
	 * Filled from the now-playing response in the movie-list post-exec step, then handed to
	 * UIPlayingFilmList.
	 */
	private List<Movie> mMovieList;
	/**
	 * Set together with mMovie by setMovie and sent as the movie ID in the movie-schedule request.
	 */
	private int MovieId;
	
	// Trip Note
	private String mTripNote;

	// Web service results: 0 failed, 1 success, 2 no data
	private int mbWsResult;
	/**
	 * Status of the follow-up sync-time request sent after a parking or movie query. It is
	 * compared with GeoBotWSClient.WS_OKAY and WS_EMPTY to decide whether the sync table and its
	 * record are updated.
	 */
	private int mWsResult2;
	/**
	 * Response body of the last main request. The exec runnable writes it and the matching
	 * post-exec runnable reads it, so every button flow shares this one field and each new request
	 * replaces it.
	 */
	private String mWsStringResult;
	/**
	 * Body of the sync-time response, passed to SyncTableManager.UpdateSyncTable for the park or
	 * movie table.
	 */
	private String mWsStringResult2;
	
	// Yahoo Control
	private int poiPreviousView;
	/**
	 * Holds the score that getYahooScore parses. A new object replaces it on each successful
	 * response.
	 */
	private YahooInfo mYahooInfo;
	/**
	 * Cache for GetYahooHost. The empty string set in init means no lookup has run yet.
	 */
	private String mYahooHostAddress;
	/**
	 * Comment list built by getYahooComment. The post-exec step reads its size to choose between
	 * the comment screen and the no-comment dialog.
	 */
	private ArrayList<YahooComment> mYahooCommentArrayList;
	/**
	 * Photo list built by getYahooPhoto and given to both the comment screen and the photo screen.
	 */
	private ArrayList<YahooPhoto> mYahooPhotoArrayList;
	/**
	 * Set by getYahooScore to the default mobile proxy, or left null. getYahooComment and
	 * getYahooPhoto reuse it, so the score request has to run first in each sequence.
	 */
	private HttpHost mProxy;
	/**
	 * Cache for GetNavikingHost. Empty means not resolved yet.
	 */
	private String mNavikingHostAddress;
	/**
	 * Static, so one value is shared by every instance. It is cleared before each code lookup and
	 * set when the lookup returns null or "0". The post-exec step then shows the no-comment dialog
	 * instead of the connection-failed message.
	 */
	private static boolean bYahooGetUBCodeNull = false;
	
	/**
	 * Fetched again from SceneManager on each click of the comment-and-photo button. Its cancel
	 * runnable hides it.
	 */
	UIInternetConnecting mWebConn;

    CompositeButton btnHome;
    CompositeButton btnMore;
    CompositeButton btnBack;
    CompositeButton btnGoto;
    CompositeButton btnShare;
    /**
     * The three info slots are filled in order by onEnter: the detail button, then the location
     * button, then the phone button. onExit hides all of them again.
     */
    CompositeButton btnInfo0;
    CompositeButton btnInfo1;
    CompositeButton btnInfo2;
    /**
     * Used only for the extra comment-and-photo button on a trip-note POI that has a unique code.
     */
    CompositeButton btnInfoTripDisscus;

	ImageView ivPoiType;
    ImageView ivGpsPhoto;
    TextView tvPoiNameHeader;
    TextView labelName;
    TextView poiInfoSubBranch;
    TextView tvShareTitle;
    private UIPhoneResult phoneResultControl;
    /**
     * Placeholder. Each long press on the location button replaces it with a new toast.
     */
    private Toast addrDetailToast;
    /**
     * Unique code of the current branch, set by setUKCode and by both setKwnBranchData overloads.
     * It is sent with the parking, movie, flight and comment requests, and replaceUbcode copies it
     * into POIData.bufferString.
     */
    private String UKCode;

    /**
     * Display parameters: poiType picks which source record is read, returnType sets how back
     * behaves, and poiDetailInfoType is the requested detail button.
     */
    private POIInfo mPOIInfo;
    /**
     * Source record for every poiType other than 1 to 4, 7 and 8. Its Lat and Lon are integers in
     * millionths of a degree.
     */
    private SPOIData mSPOIData;
    /**
     * Source record for poiType 1 to 4. Latitude and longitude are integers in millionths of a
     * degree, and croad is the road id used for navigation.
     */
    private KwnBranch mKwnBranchData;
    /**
     * Source record for poiType 7 and 8. Coordinates are floats in degrees.
     */
    private SmsFileData mSmsFileData;
    /**
     * Generic record written to history and used by go-to, share and more. onExit sets it to null,
     * so onEnter rebuilds it unless setPOIDataAndIndex set it beforehand.
     */
    private POIData mPOIData;
    /**
     * Rebuilt on each onEnter from the header text and the derived phone, address and coordinates.
     * Returned by getShareData.
     */
    private ShareData mShareData;
    
    /**
     * Phone and address derived in onEnter from whichever source record poiType selects. The
     * address is never null after onEnter.
     */
    private String poiTel;
    private String poiAddress;
    /**
     * Coordinates in degrees. A pair of zeros is treated as no position, which hides actions for
     * contacts.
     */
    private double poiLon,poiLat;
    /**
     * Effective detail type after the category and sync-table checks. Zero means no detail button.
     */
    private int poiDetailInfoType;
    /**
     * Name shown in the header. Used as the title of detail screens and as the position text on
     * map dialogs.
     */
    private String mPOIName;
    
    /**
     * Copies that backupPOIInfo fills and restorePOIInfo applies. They are created lazily on the
     * first backup and reused after that.
     */
    private POIInfo mBackupPOIInfo;
    private POIData mBackupPOIData;
    /**
     * Previous screen to restore. backupPOIInfo sets it to getPrevious(), or the location button
     * overrides it with the home-not-set dialog. restorePOIInfo skips it while it still holds the
     * field default of 0.
     */
    private int mBackupPrevious;
    
    /**
     * Row id from the history insert, or the value passed to setPOIDataAndIndex. It goes to
     * UIAroundFunctionMore with mPOIData.
     */
    private long rowIndexOfPOIDataInDB; 
    /**
     * Row id saved by backupPOIInfo and given back through setPOIDataAndIndex on restore.
     */
    private long mBackupRowIndex;
    
    /**
     * Created once in init, then opened and closed around each history insert.
     */
    private HistoryListDBAdapter mHistoryAdapter;
    /**
     * Created lazily the first time an SMS POI shared from a phone number is shown, then kept.
     */
    private ContactDBAdapter mContactAdapter;

	/**
	 * Looks up the views and wires the buttons whose actions don't depend on the POI type. onEnter
	 * rewires back and the info slots on each entry.
	 */
	@Override
	protected void init() {
        mHistoryAdapter = new HistoryListDBAdapter(activity);
 
        addrDetailToast = new Toast(activity);

        // init widget
        labelName = (TextView) view.findViewById(R.id.label_name);
        tvPoiNameHeader = (TextView) view.findViewById(R.id.label_poi_name);
        ivPoiType = (ImageView) view.findViewById(R.id.img_poi_icon);
        poiInfoSubBranch = (TextView) view.findViewById(R.id.label_poi_branch);
        ivGpsPhoto = (ImageView) view.findViewById(R.id.img_gps_photo);
        tvShareTitle = (TextView) view.findViewById(R.id.label_share_title);

        // Buttons
        btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnMore = (CompositeButton) view.findViewById(R.id.btn_more);
        btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        btnGoto = (CompositeButton) view.findViewById(R.id.btn_goto);
        btnShare = (CompositeButton) view.findViewById(R.id.btn_share);
        btnInfo0 = (CompositeButton) view.findViewById(R.id.btn_info_0);
        btnInfo1 = (CompositeButton) view.findViewById(R.id.btn_info_1);
        btnInfo2 = (CompositeButton) view.findViewById(R.id.btn_info_2);
        btnInfoTripDisscus = (CompositeButton) view.findViewById(R.id.btn_info_yahoo);
        
        // Home jumps straight to the home layout and keeps none of this screen's state.
        btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

        // The more screen gets the previous screen, with -1 replaced by home so it always has a
        // place to return to. It also gets the unique code (only when non-empty), the POI data
        // with its history row id and the current icon, all before the view switch.
        btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UIAroundFunctionMore control = (UIAroundFunctionMore) SceneManager.getController(R.layout.info_around_function_more);
				if (control != null) {
					int PrevViewId = getPrevious();
					if (PrevViewId == -1) PrevViewId = R.layout.home;
					if(UKCode != null && UKCode.length() > 0)
					{
						control.setUKCode(UKCode);
					}
					control.setPreviousBeforeUIPOIInfo(PrevViewId);
					control.setPOIDataAndIndex(mPOIData, rowIndexOfPOIDataInDB);
					control.setPoiIcon(ivPoiType.getDrawable());
				}
				
				SceneManager.setUIView(R.layout.info_around_function_more);
			}
		});

        // Go to
        btnGoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses mPOIData, which onEnter always sets, so this works only after the screen
				// has been entered. This layout is passed as the screen to return to from
				// navigation.
				POIData destData = mPOIData;
				TargetManager targetMgr = NaviKing.targetManager;
				targetMgr.setDestRegion(destData.region);
				NaviManager.GoNaviPrepareCheck(activity, R.layout.info_poi_info, destData.poiName, destData.lat, destData.lon, destData.road_id);
			}
		});
        
        // Share
        btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// With the system share alert, the unique code is first copied into bufferString
				// so the shared record carries it. Otherwise the in-app share screen opens, and it
				// reads getShareData.
				if(DebugHelper.bUseSysytemShareAlert){
					replaceUbcode();
					SharePoiUtility.sharedPoiBySystemUtitly
					(NaviKing.getInstance(), mPOIData); 
				}else{
					
					SceneManager.setUIView(R.layout.poi_share);
				}
			}
		});       
        
        // An empty host string means the host cache is unresolved, so each init forces a new
        // lookup on first use.
        mYahooHostAddress = "";
        
        mNavikingHostAddress = "";
        
	}

	/**
	 * Overwrites bufferString only when UKCode is non-empty. For poiType 7 and 8, bufferString
	 * otherwise holds the sender's phone number.
	 */
	private void replaceUbcode() {
		
		if(UKCode != null && UKCode.length() > 0) mPOIData.bufferString = UKCode;
		
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {
		
	}

	/**
	 * Steps run in a fixed order: header and icon, then the derived phone, address, coordinates
	 * and detail type, then share data, info buttons, back handling, action visibility, and
	 * finally the POIData build and history insert. generatePOIData reads poiTel, poiAddress,
	 * poiLat, poiLon and poiDetailInfoType, so it must come after they are set.
	 */
	@Override
	protected void onEnter() {
		super.onEnter();

        // The slots may have been disabled by an earlier entry, for example a location button for
        // a contact without a position.
        btnInfo0.setDisabled(false);
        btnInfo1.setDisabled(false);
        btnInfo2.setDisabled(false);
        
        // Requires setPOIInfo to have been called. mPOIInfo is dereferenced here without a check.
        if (labelName != null) {
        	labelName.setText(mPOIInfo.poiTitle);
        }        
                
        if (tvPoiNameHeader != null) {
        	// The header name comes from the record that matches the type: SMS data for 7 and 8,
        	// the branch full name for 1 to 4, and the SPOIData name for the rest. If the matching
        	// record was not set, this dereferences null.
        	if(mPOIInfo.poiType == 7 || mPOIInfo.poiType == 8){
        		tvPoiNameHeader.setText(mSmsFileData.getPoiName());
        		mPOIName = mSmsFileData.getPoiName();
        	}else if(mPOIInfo.poiType == 4 || mPOIInfo.poiType ==1 || 
        			mPOIInfo.poiType ==2 || mPOIInfo.poiType ==3){
        		tvPoiNameHeader.setText(mKwnBranchData.getFullName()); 
        		mPOIName =  mKwnBranchData.getFullName();
        	}else{
        		tvPoiNameHeader.setText(mSPOIData.Name);
        		mPOIName = mSPOIData.Name;
	        }

        } 

        // Type 0 maps SPOI_NO to an icon and label: 2 is food, 3 is living, and 1 or any other
        // value is landmark. GenerateMyPOIData uses the same icon mapping.
        if (mPOIInfo.poiType == 0) { // Default     	
        	
        	poiInfoSubBranch.setVisibility(View.VISIBLE);

        	switch (mSPOIData.SPOI_NO) {
	        	case 2:
					ivPoiType.setImageResource(R.drawable.icon_small_around03_off);
					poiInfoSubBranch.setText(R.string.guidebook_type_food);				
					break; 
	        	case 1:
					ivPoiType.setImageResource(R.drawable.icon_small_around15_off);
					poiInfoSubBranch.setText(R.string.guidebook_type_landmark);				
					break; 				
	        	case 3:
					ivPoiType.setImageResource(R.drawable.icon_small_around16_off);
					poiInfoSubBranch.setText(R.string.guidebook_type_living);				
					break; 
	        	default:
					ivPoiType.setImageResource(R.drawable.icon_small_around15_off);
					poiInfoSubBranch.setText(R.string.guidebook_type_landmark);                					
					break;
        	}

        } else if (mPOIInfo.poiType == 1) { // Parking
        	
        	// The sub-branch label is shown only when non-null. Otherwise it keeps the invisible
        	// state that onExit left.
        	if (mPOIInfo.subBranch != null) {
        		poiInfoSubBranch.setText(mPOIInfo.subBranch);
        		poiInfoSubBranch.setVisibility(View.VISIBLE);
        	}
        	
        	if(mPOIInfo.poiIcon != null)
        	{
        		ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        	}
        	
        } else if (mPOIInfo.poiType == 2) { // Theater
                	
        	if (mPOIInfo.subBranch != null) {
        		poiInfoSubBranch.setText(mPOIInfo.subBranch);
        		poiInfoSubBranch.setVisibility(View.VISIBLE);
        	}
        	
        	if(mPOIInfo.poiIcon != null)
        	{
            	ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        	}
        	
        } else if (mPOIInfo.poiType == 3) { // Airport
        	
        	poiInfoSubBranch.setVisibility(View.VISIBLE);
        	poiInfoSubBranch.setText(R.string.airport_type);
        	              	
        	if(mPOIInfo.poiIcon != null)
        	{
            	ivPoiType.setImageBitmap(mPOIInfo.poiIcon);
        	}
        	
        } else if (mPOIInfo.poiType == 4) { // GuideBook
        	
        	if (mPOIInfo.subBranch != null) {
        		poiInfoSubBranch.setText(mPOIInfo.subBranch);
        		poiInfoSubBranch.setVisibility(View.VISIBLE);
        	}
        	
        	if(mPOIInfo.poiIcon != null)
        	{
            	ivPoiType.setImageBitmap(mPOIInfo.poiIcon);        		
        	}

        } else if (mPOIInfo.poiType == 5) { // Contact;
        	ivPoiType.setImageResource(R.drawable.icon_small_friends_online_off);
        	
        } else if (mPOIInfo.poiType == 6) { // GPS Photo        	

        	ivPoiType.setImageResource(R.drawable.icon_small_gpsphoto_off);

    	        // The photo is decoded twice. First at 1/32 size to learn its dimensions cheaply,
    	        // then at a sample size chosen so that the longer side comes out near 200 pixels.
    	        String path = mPOIInfo.gpsPhotoPath;
    	        File file = new File(path);

    	        if (file.exists()) {  
        	  	
        	        BitmapFactory.Options options = new BitmapFactory.Options(); 
        	        options.inSampleSize = 32;
        	        Bitmap bm = BitmapFactory.decodeFile(mPOIInfo.gpsPhotoPath, options);
        	
        	        // Multiplying the reduced size back by 32 estimates the full size. A first
        	        // decode of 50 by 37 gives 1600 by 1184.
        	        int org_height = 32 * bm.getHeight();
        	        int org_width = 32 * bm.getWidth();
        	        
        	        int maximum_length = 200;
        	        
        	        // calculate appropriate scale factor
        	        int scale_factor = (((org_height / maximum_length) + 1) > ((org_width / maximum_length) + 1)) ? ((org_height / maximum_length) + 1) : ((org_width / maximum_length) + 1);

        	        // Rounds an odd factor up to the next even number. Continuing the example,
        	        // 1184/200+1 = 6 and 1600/200+1 = 9, the larger 9 becomes 10, and 8 would stay
        	        // 8.
        	        scale_factor += scale_factor % 2;
        	        
        	        options.inSampleSize = scale_factor;

        	        // try to decode bitmap with appropriate scale factor
        	        bm = BitmapFactory.decodeFile(mPOIInfo.gpsPhotoPath, options);
        	        
        	     	ivGpsPhoto.setImageBitmap(bm);
        	     	ivGpsPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	     	// The decoded photo is set on the view but left GONE, and onExit sets it
        	     	// INVISIBLE.
        	     	ivGpsPhoto.setVisibility(View.GONE);
    	        }
        	
        } else if (mPOIInfo.poiType == 7) { // SMS POI(CHT / Yellow) - From Cht
        	
        	tvShareTitle.setVisibility(View.VISIBLE);    	
        	poiInfoSubBranch.setVisibility(View.VISIBLE);        	
           	
        	String fromTel;
        	
        	// Data types 5 and 6 differ only in the source label. Type 1 resolves the sender's
        	// number to a contact name for the label.
        	if (mSmsFileData.getDataType() == 5) {// from CHT
        		ivPoiType.setImageResource(R.drawable.icon_small_search_off);
        		tvShareTitle.setText(activity.getResources().getString(R.string.share_title_query) + mSmsFileData.getPoiName());
        		poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_cht));           
        	} else if (mSmsFileData.getDataType() == 6) { // from YellowPage
        		ivPoiType.setImageResource(R.drawable.icon_small_search_off);
        		tvShareTitle.setText(activity.getResources().getString(R.string.share_title_query) + mSmsFileData.getPoiName());
        		poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_yellowpages));  
        	} else if (mSmsFileData.getDataType() == 1) { // shared by a phone number
        		
        		// The raw number stays as the label if the contact lookup throws.
        		fromTel = mSmsFileData.getSenderPhoneNum();
        		
				try {
		        	// Created here on first need and kept for later entries.
		        	if (mContactAdapter == null) {
		        		mContactAdapter = new ContactDBAdapter(activity);
		    		}
		        	
		    		fromTel = mContactAdapter.searchNameByPhoneNumber(mSmsFileData.getSenderPhoneNum());
				} catch (Exception e) {
				}

        		ivPoiType.setImageResource(R.drawable.icon_small_share_off);
        		tvShareTitle.setText(activity.getResources().getString(R.string.share_title_share) + mSmsFileData.getPoiName());
        		poiInfoSubBranch.setText(activity.getResources().getString(R.string.share_from) + fromTel);
        	}
        } else if (mPOIInfo.poiType == 8) { // SMS POI    	
        	
        	tvShareTitle.setVisibility(View.VISIBLE);    	
        	poiInfoSubBranch.setVisibility(View.VISIBLE);
           	
        	String fromTel;
        	
        	// Type 8 shows the bare POI name as the share title, with no prefix.
        	tvShareTitle.setText(mSmsFileData.getPoiName());
        	
        	if (mSmsFileData.getDataType() == 1) { // shared by a phone number
        		
        		fromTel = mSmsFileData.getSenderPhoneNum();

        		try {
		        	if (mContactAdapter == null) {
		        		mContactAdapter = new ContactDBAdapter(activity);
		    		}
        		
		        	fromTel = mContactAdapter.searchNameByPhoneNumber(mSmsFileData.getSenderPhoneNum());
				} catch (Exception e) {
					e.printStackTrace();
				}					

        		ivPoiType.setImageResource(R.drawable.icon_small_share_off);
        		poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from) + fromTel);
        	} else if (mSmsFileData.getDataType() == 5) { // from CHT
        		ivPoiType.setImageResource(R.drawable.icon_small_search_off);
        		poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_cht));           
        	} else if (mSmsFileData.getDataType() == 6){ // from YellowPage
        		ivPoiType.setImageResource(R.drawable.icon_small_search_off);
        		poiInfoSubBranch.setText(activity.getResources().getString(R.string.sms_from_yellowpages));  
        	}
        } else if (mPOIInfo.poiType == 9) { // Search By Pin
        	
        	ivPoiType.setImageResource(R.drawable.icon_small_pin);
        
        } else if (mPOIInfo.poiType == 10) { // Search All
        	
        	ivPoiType.setImageResource(R.drawable.icon_small_search_off);
        	poiInfoSubBranch.setText(mPOIInfo.subBranch);                	
        	poiInfoSubBranch.setVisibility(View.VISIBLE);
        } else if (mPOIInfo.poiType == 11) {//trip point search
        	ivPoiType.setImageResource(R.drawable.icon_small_trip_point_normal);
        	poiInfoSubBranch.setVisibility(View.INVISIBLE);
        }

        // Counts filled slots so each later button takes the next free one. With a detail button
        // and a location, the location goes to btnInfo1 and the phone to btnInfo2. With neither,
        // the phone takes btnInfo0.
        int btnOrder = 0;

        if (mPOIInfo.poiType == 7 || mPOIInfo.poiType == 8) { // sms

        	// SMS records have no detail info, so the detail type is forced to 0 whatever POIInfo
        	// asks for.
        	poiTel = mSmsFileData.getPoiPhone();
        	poiAddress = mSmsFileData.getPoiAddress();
        	poiDetailInfoType = 0; // no detail info
        	poiLat = mSmsFileData.getLat();
        	poiLon = mSmsFileData.getLon();
        	
        } else {
        	if (mPOIInfo.poiType == 4) {

        		poiTel = mKwnBranchData.phone;
        		poiAddress = mKwnBranchData.address;                		
        		// Branch coordinates are stored in millionths of a degree. 25033964 becomes
        		// 25.033964.
        		poiLat = (double)mKwnBranchData.latitude / 1000000;
        		poiLon = (double)mKwnBranchData.longitude / 1000000;
	            CategoryMappingHelper mappingHelper = new CategoryMappingHelper();
	            // "0801" parses to 801, and times 100 gives the range 80100 to 80199. "080601"
	            // parses to 80601.
	            String CATEID_BUS_STATION = "0801";
	            String CATEID_AIR_DOMESTIC = "080601";
	            int CATEID_BUS_RANG_START = Integer.parseInt(CATEID_BUS_STATION)*100;
	            int CATEID_BUS_RANG_END = CATEID_BUS_RANG_START + 99;
	            int CATEID_AIR_DOMESTIC_NUM = Integer.parseInt(CATEID_AIR_DOMESTIC);

	            // The category goes to a string and back, so intDataKind ends up as the category
	            // value.
	            String pDataKind = Integer.toString(mKwnBranchData.category);
	            int intDataKind = -1;
	            if (pDataKind.equals("") == false) {
	                try {
	                	intDataKind = Integer.parseInt(pDataKind);
	                } catch (NumberFormatException e) {
	                	e.printStackTrace();
	                }
	            } 
	            
	            // Categories from 80100 to 80199 take the inner check. Every other category goes
	            // through the category file instead.
	            if (intDataKind != -1 && intDataKind >= CATEID_BUS_RANG_START && intDataKind <= CATEID_BUS_RANG_END) {
	            	if (mKwnBranchData.category == CATEID_AIR_DOMESTIC_NUM) {
	            		poiDetailInfoType = 4; // flight schedule
	            	} else {
	            		poiDetailInfoType = 0; // no detail info
	            	}
	            } else {
	            	
	            	// A true result means the category is listed in the file, and this clears the
	            	// detail type. Otherwise the requested detail type stays.
	            	boolean isDisable = checkYahooDetailButton(mKwnBranchData);
	            	if (isDisable) {
	            		poiDetailInfoType = 0;
	            	} else {
	            		poiDetailInfoType = mPOIInfo.poiDetailInfoType;
	            	}
	            }
					
        	} else if (mPOIInfo.poiType == 1) { // Parking

        		poiTel = mKwnBranchData.phone;
        		poiAddress = mKwnBranchData.address;                		
        		poiLat = (double)mKwnBranchData.latitude / 1000000;
        		poiLon = (double)mKwnBranchData.longitude / 1000000;
        		// These checks return true unless the branch's unique code is the first field of a
        		// line in the matching sync table. True clears the detail type.
        		boolean isDisable = checkParkingInfoButton(mKwnBranchData); 
            	if (isDisable) {
            		poiDetailInfoType = 0;
            	} else {
    				poiDetailInfoType = mPOIInfo.poiDetailInfoType;
            	}
            	
        	} else if (mPOIInfo.poiType == 2) { // Theater

        		poiTel = mKwnBranchData.phone;
        		poiAddress = mKwnBranchData.address;                		
        		poiLat = (double)mKwnBranchData.latitude / 1000000;
    			poiLon = (double)mKwnBranchData.longitude / 1000000;
    			boolean isDisable = checkTheaterInfoButton(mKwnBranchData); 
            	if (isDisable) {
            		poiDetailInfoType = 0;
            	} else {
    				poiDetailInfoType = mPOIInfo.poiDetailInfoType;
            	}
            	
        	} else if (mPOIInfo.poiType == 3) { // Airport

        		poiTel = mKwnBranchData.phone;
    			poiAddress = mKwnBranchData.address;                		
    			poiLat = (double)mKwnBranchData.latitude / 1000000;
    			poiLon = (double)mKwnBranchData.longitude / 1000000;
    			boolean isDisable = checkAirportInfoButton(mKwnBranchData); 
            	if (isDisable) {
            		poiDetailInfoType = 0;
            	} else {
    				poiDetailInfoType = mPOIInfo.poiDetailInfoType;
            	}
                
        	} else {
        		// SPOIData also stores coordinates in millionths of a degree.
        		poiTel = mSPOIData.tel;
               	poiAddress = mSPOIData.address;                		
               	poiDetailInfoType = mPOIInfo.poiDetailInfoType;
               	poiLat = (double)mSPOIData.Lat / 1000000;
        		poiLon = (double)mSPOIData.Lon / 1000000;
        	}
        }

        // Built from the header text as it is now, so the header must already be set above.
        mShareData = new ShareData();
        
        mShareData.name = tvPoiNameHeader.getText().toString();
        mShareData.tel = poiTel;
        mShareData.address = poiAddress;
        // Going through Float keeps only about seven significant digits, so 121.565432 may come
        // out as 121.56543.
        mShareData.lat = new Float(poiLat).toString();
        mShareData.lon = new Float(poiLon).toString();	

        // poiDetailInfoType                
        if (poiDetailInfoType != 0) {
        	if (setDetailInfoBtnInfo(btnInfo0, poiDetailInfoType)) {
        		btnOrder++;
        	}        		
        }
        
        // Yahoo comments for a trip note POI
        if (poiDetailInfoType == 6 && 
        	                     btnInfoTripDisscus != null && (UKCode != null && UKCode.length() > 1)) {
        	// Needs a unique code longer than one character. It uses its own button, not one of
        	// the three slots.
        	setYahooDetailInfoBtnInfo(btnInfoTripDisscus , UKCode);
        }
        
        // An address of null becomes empty, so the length checks here and in setLocationBtnInfo
        // can't throw.
        if (poiAddress == null)
        	poiAddress = "";

        // poiLocation
        if (poiAddress.length() != 0 || poiLat != 0 || poiLon != 0) {
        	// Shown when there is an address or either coordinate is non-zero. It takes btnInfo1
        	// if the detail button already used btnInfo0.
        	if (btnOrder == 0) {
        		setLocationBtnInfo(btnInfo0);
        	} else { 
        		setLocationBtnInfo(btnInfo1);
        	}        	
        	btnOrder++;
        }

        // poiPhoneNumber
        if (poiTel != null && poiTel.length() != 0) {
        	// The phone takes whichever slot is next. btnOrder can only be 0, 1 or 2 here.
        	if (btnOrder == 0) {
        		setPhoneBtnInfo(btnInfo0);
	        } else if (btnOrder == 1) {
	        	setPhoneBtnInfo(btnInfo1);
	        } else {
	        	setPhoneBtnInfo(btnInfo2);
	        }
        }
        
        // Back Button
        int len = btnBack.getLabel().getText().length();
        // Return types 0, 6 and 7 all give a back button. Its click checks the previous screen in
        // this order: keyboard input, then history or favourites, then a contact POI whatever the
        // previous screen, then the map dialog, then any other screen.
        if ( mPOIInfo.returnType == 0 || mPOIInfo.returnType == 6 || mPOIInfo.returnType == 7) {// Back to Previous Screen

        	// Change Back Button Icon
        	btnBack.setIconNormal(R.drawable.button_back_off);
        	btnBack.setIconHighlite(R.drawable.button_back_on);
        	btnBack.setLabelString(activity.getResources().getString(R.string.back));
        	
        	btnBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// Reads the previous screen through the controller registered for this layout,
                	// not through this instance's own getPrevious.
                	UIPOIInfo control = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
                	// From keyboard input, return types 6, 7 and 0 reopen the matching search
                	// screen instead of returning.
                	if( control.getPrevious() == R.layout.keyboard_input)
                	{
	                	Log.v("UIKeyboardInput", "POIInfo = " + mPOIInfo.returnType + " .");
	                	if( mPOIInfo.returnType == 6 || mPOIInfo.returnType == 7 || mPOIInfo.returnType == 0 )
	                	{
	                		returnToKeyboardInput();
	                	}
                	}
                	else if( control.getPrevious() == R.layout.info_history_list)
                	{
                		returnToPrevious();
                	}
                	else if( control.getPrevious() == R.layout.info_fav_list)
                	{
                		returnToPrevious();
                	}
                	else if(mPOIInfo.poiType == 5){ //from contact need back to list.
                		// A contact POI goes back to the contact list even when the previous
                		// screen was something else.
                		SceneManager.setUIView(R.layout.info_contact_list);
                		
                	}else if(control.getPrevious() == R.layout.navi_map_dialog){
						// The map dialog's cache is cleared before returning, and a point the user
						// chose there is applied again as its position.
						MapDialog mapDlg = (MapDialog) 
						SceneManager.getController(R.layout.navi_map_dialog);
						mapDlg.clearCache();
                        double[] position = mapDlg.getSelectedPoint();
                        if (position != null && 
                        		position[0] != 0 && position[1] != 0) {// a zero coordinate means
                        	//the user has not chosen a position on the map dialog
                        	mapDlg.setPosition(position[0], position[1]);
                        }
                        returnToPrevious();
                	}
                	else
                	{
	                	returnToPrevious();
                	}
                }
            });
        	
        } else if (mPOIInfo.returnType == 1) { // Close Without Searching

        	// Change Back Button Icon
        	btnBack.setIconNormal(R.drawable.button_cancel_off);
        	btnBack.setIconHighlite(R.drawable.button_cancel_on);
        	btnBack.setLabelString(activity.getResources().getString(R.string.close));
        	
        	btnBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// The previous screen is read before returning. When it was the friend share
                	// screen, the backup is restored after the return.
                	int previous = getPrevious();
                	returnToPrevious();
                	if (previous == R.layout.friend_poi_share){
                		restorePOIInfo();
                	}
                }
            });
        	
        } else if (mPOIInfo.returnType == 2) {

        	// Change Back Button Icon
        	btnBack.setIconNormal(R.drawable.button_searchagain_off);
        	btnBack.setIconHighlite(R.drawable.button_searchagain_on);
        	btnBack.setLabelString(activity.getResources().getString(R.string.info_addr_requery));
        	
        	btnBack.setOnClickListener(new View.OnClickListener() {

                // Opens the address search as a new activity instead of going back through
                // SceneManager.
                public void onClick(View v) {
                    // Return To Input Address Mode
                	// The address input is the search hub's address search screen now.
                	activity.startActivity(UiInfoPoiSearch.createAddressSearchIntent(activity));
                }
            }); 
        	
        } else if (mPOIInfo.returnType == 3) {

        	// Change Back Button Icon
        	btnBack.setIconNormal(R.drawable.button_back_off);
        	btnBack.setIconHighlite(R.drawable.button_back_on);
        	btnBack.setLabelString(activity.getResources().getString(R.string.back));
        	
        	btnBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// Return type 3 always goes to the airport list, whatever the previous screen
                	// was.
                	SceneManager.setUIView(R.layout.info_airport_list);
                }
            });
        	
        } else if (mPOIInfo.returnType == 4) { // airport detail info
        	
        	// Change Back Button Icon
        	btnBack.setIconNormal(R.drawable.button_back_off);
        	btnBack.setIconHighlite(R.drawable.button_back_on);
        	btnBack.setLabelString(activity.getResources().getString(R.string.back));
        	
        	btnBack.setOnClickListener(new View.OnClickListener() {

                // Return type 4 sets the previous screen to poiPreviousView before returning.
                public void onClick(View v) {
                	// Back to Previous Screen
                	setPrevious(poiPreviousView);
                	returnToPrevious();
                	
                }
            });
        	
        }

        // Hide actions for a contact without a position
        if( mPOIInfo.poiType == 5 && (poiLat == 0 && poiLon == 0 ) )
        {        	
        	// Go, share and more are hidden for a contact with no coordinates. setLocationBtnInfo
        	// disables the location button in the same case.
        	btnGoto.setVisibility(View.INVISIBLE);    
            btnShare.setVisibility(View.INVISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
            
        }
        else
        {        	
        	btnGoto.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.VISIBLE);
        }
  
        // With the system share alert, share is always enabled. Otherwise it needs phone support
        // on the device.
        boolean bSupportPhone = NaviKing.IsSupportPhoneFeature();
        
        if( DebugHelper.bUseSysytemShareAlert )
        {
        	btnShare.setDisabled(false);
        }
        else
        {
        	btnShare.setDisabled(!bSupportPhone);
        }
        
        // Note: If POIData had been generated , e.g create a new page, don't re-genereatePOIData
        if( mPOIData == null )
        	mPOIData = generatePOIData();

        // No history row is written when arriving from history, favourites or the contact list, so
        // revisits add no duplicates. rowIndexOfPOIDataInDB then keeps the value it already had.
        int previous = getPrevious();
        if (previous != R.layout.info_history_list && previous != R.layout.info_fav_list  &&
        		previous != R.layout.info_contact_list) 
        {
        	// A failed insert is only logged. The screen still shows and the row id stays
        	// unchanged.
        	try {
				rowIndexOfPOIDataInDB = mHistoryAdapter.open().insertEntry(mPOIData);
				mHistoryAdapter.close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        // Runs last because it writes into the POIData built just above.
        checkRoadIDExistForNavi();
	}
	
	/**
	 * Fills a missing road id, meaning a value of 0 or less. The sources are tried in order: the
	 * SPOIData Road_id, the branch croad, the POIInfo road_id, then an engine lookup by the code
	 * in bufferString. A source is taken when its value is above -1, so a 0 can be copied and the
	 * later sources are still tried.
	 */
	public void checkRoadIDExistForNavi(){
		if(mPOIData != null){
			
			if(mPOIData.road_id <=0 && mSPOIData!= null 
					&& mSPOIData.Road_id > -1)
				mPOIData.road_id = mSPOIData.Road_id;
			
			if(mPOIData.road_id <=0 && mKwnBranchData!= null
					&& mKwnBranchData.croad > -1)
				mPOIData.road_id = mKwnBranchData.croad;
			
			if(mPOIData.road_id <=0 && mPOIInfo!= null
					&&   mPOIInfo.road_id > -1)
				mPOIData.road_id = mPOIInfo.road_id;
			
			// The engine lookup runs only when bufferString is non-empty, and a null branch from
			// the lookup leaves the road id unchanged.
			if(mPOIData.road_id <=0 && mPOIData.bufferString != null
					&&  mPOIData.bufferString.length() >0 ){
				String ubcode = mPOIData.bufferString;
				KwnBranch kwnBranch =  KwnEngine.GetPOIBranchByUbcode(ubcode);
				if(kwnBranch != null){
					mPOIData.road_id = kwnBranch.croad;
				}
			}
		}
		
	}
	
	/**
	 * The label drops parentheses and dashes, so "(02)2345-6789" shows as "0223456789". The call
	 * itself uses the raw poiTel.
	 */
	public void setPhoneBtnInfo(CompositeButton btnPhone) {
		StringTokenizer st = new StringTokenizer(poiTel, "()-");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            sb.append(st.nextToken());
        }
        
        boolean bSupportPhone = NaviKing.IsSupportPhoneFeature();
        
        btnPhone.setBackgroundNormal(R.drawable.button_03_off);
        btnPhone.setBackgroundHighlite(R.drawable.button_03_on);
        // Disabled on devices without phone support. The disabled icon is set just below.
        btnPhone.setDisabled(!bSupportPhone);
        
        btnPhone.setIconNormal(R.drawable.icon_small_call_off);
        btnPhone.setIconHighlite(R.drawable.icon_small_call_off);
        btnPhone.setIconDisable(R.drawable.icon_small_call_disable);
        
        btnPhone.setLabelString(sb.toString());
        
        // Returning false leaves long presses unconsumed.
        btnPhone.setOnLongClickListener(new View.OnLongClickListener() {
        	
            public boolean onLongClick(View v) {
              return false;
            }
        });
        
        btnPhone.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {//call the number you set.
            	// ACTION_CALL dials at once with no confirmation, and Android needs the CALL_PHONE
            	// permission for it.
            	String tel = "tel:"+poiTel;
            	Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(tel));
            	activity.startActivity(intent);
            }
      });
        
        btnPhone.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The label is the address, or the formatted coordinates when there is no address. The click
	 * target depends on which screen came before this one.
	 */
	public void setLocationBtnInfo(final CompositeButton btnLocation) {

		btnLocation.setVisibility(View.VISIBLE);
		btnLocation.setBackgroundNormal(R.drawable.button_03_off);
		btnLocation.setBackgroundHighlite(R.drawable.button_03_on);

		btnLocation.setIconNormal(R.drawable.icon_small_viewmap_off);
		btnLocation.setIconHighlite(R.drawable.icon_small_viewmap_off);
		btnLocation.setIconDisable(R.drawable.icon_small_viewmap_disable);

		// poiAddress is non-null here because onEnter sets null to empty before calling this
		// method.
		if (poiAddress.length() != 0) {
			btnLocation.setLabelString(poiAddress);
		} else {
			// Uses the default locale and at most four fraction digits. Longitude 121.56543 and
			// latitude 25.03396 show as "121.5654E, 25.034N".
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(4);

			double poiLonVal;
			double poiLatVal;

			// Absolute values are shown with a hemisphere letter. Zero or positive counts as E or
			// N, negative as W or S.
			poiLonVal = Math.abs(poiLon);
			poiLatVal = Math.abs(poiLat);

			String strLon = "";
			String strLat = "";

			strLon = (poiLon >= 0) ? "E" : "W";
			strLat = (poiLat >= 0) ? "N" : "S";

			String location = nf.format(poiLonVal) + strLon + ", " + nf.format(poiLatVal) + strLat;
			btnLocation.setLabelString(location);
		}

		// Workaround
		if( mPOIInfo.poiType == 5 && (poiLat == 0 && poiLon == 0 ) )
		{       	
			// A contact at (0, 0) has no position to show, so its location button stays disabled.
			btnLocation.setDisabled(true);
		}
		else
		{
			btnLocation.setDisabled(false);
		}              

		btnLocation.setOnClickListener(new View.OnClickListener() {

			// From the navigation main dialog, the position and name are passed back to it. From
			// the map dialog, that dialog is reconfigured and then this screen returns. From
			// anywhere else, the map dialog opens with this POI.
			public void onClick(View v) {
				
		        if (SceneManager.getPreviousViewId() == R.layout.navi_main_dialog) {
		        	NaviMainDialog mainDlg = (NaviMainDialog) SceneManager.getController(R.layout.navi_main_dialog);
		        	mainDlg.setPosition(poiLon, poiLat);
		        	mainDlg.setPositionText(mPOIName);
		        	returnToPrevious();				
		        }
				else if (SceneManager.getPreviousViewId() == R.layout.navi_map_dialog) {
					// The cache is cleared before the new position is set, so the map shows the
					// new position and not earlier cached data.
					MapDialog mapDlg = (MapDialog) 
						SceneManager.getController(R.layout.navi_map_dialog);
					mapDlg.clearCache();
					mapDlg.setPosition(poiLon, poiLat);	
					// The left soft key is hidden and the right one becomes a close button that
					// returns to the map dialog's own previous screen.
					mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
					mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
					mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MapDialog mapDlg = (MapDialog) 
								SceneManager.getController(R.layout.navi_map_dialog);
							mapDlg.returnToPrevious();
						}
					});
					// When the map came from the home-not-set dialog, the state is backed up and
					// the previous screen to restore is changed to that dialog. That override has
					// to follow backupPOIInfo, which sets its own value.
					if (mapDlg.getPrevious() == 
						R.layout.navi_home_not_set_dialog) {
						
						backupPOIInfo();
						mBackupPrevious = R.layout.navi_home_not_set_dialog;
					}
					if (mPOIInfo.poiTitle != null)
					{
						mapDlg.setTitle(mPOIInfo.poiTitle);						
					}
					mapDlg.setPositionText(mPOIName);
					returnToPrevious();
				} 
				else 
				{
					// The map dialog opens on top of this screen. Its close button restores the
					// backed-up POI on this controller, so returning shows the same POI again.
					MapDialog mapDlg = (MapDialog) 
					SceneManager.getController(R.layout.navi_map_dialog);
					mapDlg.clearCache();
					mapDlg.setPosition(poiLon, poiLat);
					mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
					mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
					mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIPOIInfo poiInfoCtrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
							//back up poi info in UIPOIINfo before jump add back
							poiInfoCtrl.restorePOIInfo();
							MapDialog mapDlg = (MapDialog) 
								SceneManager.getController(R.layout.navi_map_dialog);
							mapDlg.returnToPrevious();
						}
					});
					if(mPOIInfo.poiType == 9)// pin icon
					{
						mapDlg.setTitle(activity.getResources().getString(R.string.info_main_road));
					} 
					else if (mPOIInfo.poiTitle != null)						
					{
						mapDlg.setTitle(mPOIInfo.poiTitle);						
					}
					// For POIs whose icon is given by category name (poiImageId -1), the road id
					// is refreshed from an engine lookup by unique code before the backup, so the
					// backup carries it.
					if(mPOIData.poiImageId ==-1 && 
							(mPOIData.poiImageName !=null) && 
							(mPOIData.poiImageName.length() >0)){
						
						if((  mPOIData.bufferString !=null) && 
								(mPOIData.bufferString.length() > 0)  ){
							KwnBranch ppData = KwnEngine.GetPOIBranchByUbcode(mPOIData.bufferString);
							if (ppData != null) {
								mPOIData.road_id = ppData.croad;
							}
						}
					}
					// The backup is taken before the view switch, because onExit sets mPOIData to
					// null. The position text is set on the map dialog after the switch.
					backupPOIInfo();
					SceneManager.setUIView(R.layout.navi_map_dialog);
					mapDlg.setPositionText(mPOIName);
				}
			}
		});      

		// Returns false so the touch is not consumed and the button's normal handling goes on.
		btnLocation.setOnTouchUpListener(new View.OnTouchListener() {  	       	   

			public boolean onTouch(View v, MotionEvent event) {
				int eventNum = event.getAction();

				return false;  		
			}
		});

		// A long press shows the full address as a toast 55 pixels above the button's top edge,
		// for addresses too long for the label. It returns true even with no address, so the long
		// press is always consumed.
		btnLocation.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				if( poiAddress.length() != 0 ){
					addrDetailToast = Toast.makeText(activity, poiAddress, Toast.LENGTH_SHORT);

					addrDetailToast.setGravity(Gravity.TOP,
							0, btnLocation.getTop() - 55);

					addrDetailToast.show();
				}
				return true;
			}
		});

	}		
	 
	 /**
	  * The title is updated only while the label is visible. A hidden label keeps its old text.
	  */
	 public void setTitle(String strTitle)
	 {
		 if (labelName != null)
		 {
			 if (labelName.getVisibility() == View.VISIBLE)
			 {
				 labelName.setText(strTitle);
			 }
		 }
	 }
	 
	 /**
	  * Configures the button for the given detail type and returns whether it was filled. Only a
	  * trip note with empty text returns false. Any type not handled here also returns true
	  * without touching the button. Type 3 opens the movie schedule, but when the previous screen
	  * is history or favourites it shows the movie list instead.
	  */
	 public boolean setDetailInfoBtnInfo(CompositeButton btnDetailInfo, int poiDetailInfoType) {
		 
		 // Type 5 reads the branch name and code, so it needs mKwnBranchData to be set.
		 if( poiDetailInfoType == 5 )// Yahoo Local King
		 {
        	setDetailButton(btnDetailInfo);
        	setYahooButtonTypeByUbcode(btnDetailInfo, mKwnBranchData.name, mKwnBranchData.ubcode);
		 } else if (poiDetailInfoType == 1) { // parking
        	
			 setDetailButton(btnDetailInfo);
		
			 btnDetailInfo.setLabelString(activity.getResources().getString(R.string.nearby_park_info));
	         btnDetailInfo.setIconNormal(R.drawable.icon_small_parkingcount_off);
	         btnDetailInfo.setIconHighlite(R.drawable.icon_small_parkingcount_off);
	         btnDetailInfo.setIconDisable(R.drawable.icon_small_parkingcount_off);
	        	
	         // Parking info: the exec step queries by unique code, and then refreshes the park
	         // sync table if it is due. The post-exec step opens the parking detail screen for OK
	         // or EMPTY, and shows the connection-failed message for FAILED.
	         btnDetailInfo.setOnClickListener(new View.OnClickListener() {

	             public void onClick(View v) {
	                 // Both controllers are looked up at click time and captured as finals for the
	                 // runnables.
	                 final UIInternetConnecting webConn = 
	                 	((UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting));
	                 final UIParkingInfoDetail control = 
	                 	(UIParkingInfoDetail) SceneManager.getController(R.layout.info_parking_info_detail);
						
	                 Runnable Exec = new Runnable() { public void run() {
	                     					
	                	 GeoBotWSClient client = new GeoBotWSClient();	                
	                	 WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_PARK_INFO); // parking info
	                	 cmd.setUKCode(UKCode);
	                	 client.setCommand(cmd);
						        	
	                	 // The result goes into the shared field so the post-exec runnable can
	                	 // read it.
	                	 mbWsResult = client.syncStart();								
						        	
	                	 if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							mWsStringResult = cmd.getRespString();
							Log.d("GeoBot", "UIParkingInfoDetail RespStr ="+ mWsStringResult);
						 }
						 
						 // The sync refresh is skipped only on FAILED, so an EMPTY result still
						 // refreshes the table.
						 if(mbWsResult != GeoBotWSClient.WS_FAILED)
						 {
							// UpdateTimeStamp
							 if( SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.PARK_SYNC) == true )
							 {
								 String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.PARK_SYNC);
								 WebServiceCommand cmd1 = new WebServiceCommand(WebServiceCommand.SYNC_SERVICE); // sync time
								 
								 // Sends the latest stored time with sync type 2 for parking. The
								 // movie flow uses type 1.
								 cmd1.setDate(latestTime);
								 cmd1.setSyncType(2); 					 
									// get command attribution												
									client.setCommand(cmd1);  						   				   					  
									// execute communication				   		
									mWsResult2 = client.syncStart();
									if(mWsResult2 == GeoBotWSClient.WS_OKAY){
									mWsStringResult2 = cmd1.getRespString();
									// get table and set table info
									SyncTableManager.UpdateSyncTable(SyncTableManager.PARK_SYNC, 
												mWsStringResult2);					
								}
								
								// The sync record is updated on OK or EMPTY, but the table itself
								// only on OK, when there is a body to apply.
								if(mWsResult2 == GeoBotWSClient.WS_OKAY || 
										mWsResult2 == GeoBotWSClient.WS_EMPTY)
								{
									SyncTableManager.UpdateSyncTableRecord(SyncTableManager.PARK_SYNC);
								}
							 }						 
						 }						 
	                 } };

	                 Runnable postExec = new Runnable() { public void run() {
	                	 if (mbWsResult == GeoBotWSClient.WS_OKAY) {
	                		 control.setParkingDescription(mWsStringResult);
	                		 control.setTitleLabel(mPOIName);
	                		 control.setUKCode(UKCode);
	                		 SceneManager.setUIView(R.layout.info_parking_info_detail);
	                	 } else if (mbWsResult == GeoBotWSClient.WS_EMPTY) {
	                			control.setTitleLabel(mPOIName);
	                    		control.setUKCode(UKCode);
	                    		// With no data, the detail screen still opens and shows a fixed
	                    		// no-data message.
	                    		control.setParkingDescription("查無停車資訊");
	                    		SceneManager.setUIView(R.layout.info_parking_info_detail);
	                    	} else if (mbWsResult == GeoBotWSClient.WS_FAILED) {
	                		 webConn.showConnFailedMsg();
	                	 }					        	
	                 } };        	     

	                 Runnable cancel = new Runnable() { public void run() {
	                	 webConn.hide();
	                 } };
	     	
	                 // The three runnables are handed over before start, and the connecting screen
	                 // decides when each one runs.
	                 webConn.setRunnables(Exec, postExec, cancel);
	                 webConn.start();
	             }
	         });        		
			 
         } else if (poiDetailInfoType == 3 && getPrevious() != R.layout.info_history_list
        		 && getPrevious() != R.layout.info_fav_list) { // movie schedule
        	
			 // Movie schedule: unlike parking and movie list, this flow does no sync-table
			 // refresh.
			 setDetailButton(btnDetailInfo);
			 
			 btnDetailInfo.setLabelString(activity.getResources().getString(R.string.theater_time_info));
			 btnDetailInfo.setIconNormal(R.drawable.icon_small_movietime_off);
			 btnDetailInfo.setIconHighlite(R.drawable.icon_small_movietime_off);
			 btnDetailInfo.setIconDisable(R.drawable.icon_small_movietime_off);

			 btnDetailInfo.setOnClickListener(new View.OnClickListener() {

				 public void onClick(View v) {
					 final UIInternetConnecting webConn = 
						 ((UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting));										

					 Runnable Exec = new Runnable() { public void run() {
						 GeoBotWSClient client = new GeoBotWSClient();

						 WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_MOVIE_TIME_BY_POIMOVIE); // movie schedule

						 cmd.setUKCode(UKCode);		            

						 // Sends the MovieId given to setMovie. The post-exec step reads mMovie
						 // from the same call, so setMovie must come before the click.
						 cmd.setMovieID(MovieId);

						 client.setCommand(cmd);

						 mbWsResult = client.syncStart();

						 if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							 mWsStringResult = cmd.getRespString();
						 }
					 } };

					 Runnable postExec = new Runnable() { public void run() {
						 if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							 UIFilmProgram control = (UIFilmProgram) SceneManager.getController(R.layout.info_film_program);

							 // The response is parsed by the film program screen itself and then
							 // set back on it along with the movie's name, code and id.
							 control.setMovieSchedule(control.getMovieSchedule(mWsStringResult));
							 control.setTitle(mMovie.name);
							 control.setUKCode(UKCode);
							 control.setMovieID(mMovie.id);
							 control.setMovie(mMovie);                		 

							 SceneManager.setUIView(R.layout.info_film_program);
						 }
						 else
						 {
							 Log.d("GeoBot", "UIFilmProgram Failed");
							 webConn.showConnFailedMsg();
						 }
					 } };

					 Runnable cancel = new Runnable() { public void run() {
						 webConn.hide();
					 } };

					 webConn.setRunnables(Exec, postExec, cancel);
					 webConn.start();
				 }
			 });

		 } else if ((poiDetailInfoType == 2) || 
				(poiDetailInfoType == 3 && getPrevious() == R.layout.info_history_list) ||
				(poiDetailInfoType == 3 && getPrevious() == R.layout.info_fav_list))
        		{// movie list
        	
			 // Movie list: the same query-then-sync pattern as parking, using the movie sync
			 // table.
			 setDetailButton(btnDetailInfo);
        	
			 btnDetailInfo.setLabelString(activity.getResources().getString(R.string.theater_film_on));
			 btnDetailInfo.setIconNormal(R.drawable.icon_small_theaterlist_off);
			 btnDetailInfo.setIconHighlite(R.drawable.icon_small_theaterlist_off);
			 btnDetailInfo.setIconDisable(R.drawable.icon_small_theaterlist_off);

			 btnDetailInfo.setOnClickListener(new View.OnClickListener() {

				 public void onClick(View v) {
					 final UIInternetConnecting webConn = 
						 ((UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting));

					 Runnable Exec = new Runnable() { public void run() {
						 GeoBotWSClient client = new GeoBotWSClient();
						 WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_MOVIE_NAME); // movies now playing
						 cmd.setUKCode(UKCode);                		
						 client.setCommand(cmd);

						 mbWsResult = client.syncStart();

						 if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							 mWsStringResult = cmd.getRespString();
						 }
						 
						 if(mbWsResult != GeoBotWSClient.WS_FAILED)
						 {
							// UpdateTimeStamp
							 if( SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.MOVIE_SYNC) == true )
							 {
								 String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.MOVIE_SYNC);
								 WebServiceCommand cmd1 = new WebServiceCommand(WebServiceCommand.SYNC_SERVICE); // sync time
								 
								 cmd1.setDate(latestTime);
								 cmd1.setSyncType(1); 					 
									// get command attribution												
									client.setCommand(cmd1);  						   				   					  
									// execute communication				   		
									mWsResult2 = client.syncStart();
									if(mWsResult2 == GeoBotWSClient.WS_OKAY){
									mWsStringResult2 = cmd1.getRespString();
									// get table and set table info
									SyncTableManager.UpdateSyncTable(SyncTableManager.MOVIE_SYNC, 
												mWsStringResult2);					
								}
								
								if(mWsResult2 == GeoBotWSClient.WS_OKAY || 
										mWsResult2 == GeoBotWSClient.WS_EMPTY)
								{
									SyncTableManager.UpdateSyncTableRecord(SyncTableManager.MOVIE_SYNC);
								}
							 }						 
						 }						 
					 } };

					 Runnable postExec = new Runnable() { public void run() {
						 if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							 UIPlayingFilmList control = (UIPlayingFilmList) SceneManager.getController(R.layout.info_playing_film_list);
							 // The response is parsed into mMovieList, which is kept on this
							 // controller as well as handed to the list screen.
							 mMovieList = control.parseMovieString(mWsStringResult);
							 control.setUKCode(UKCode);
							 control.setMovieList(mMovieList);
       		
							 // Marks the list screen to refresh before it is shown with the new
							 // movies.
							 control.needRefresh();

							 SceneManager.setUIView(R.layout.info_playing_film_list);
						 }
						 else
						 {
							 Log.d("UIPlayingFilmList", "Failed");
							 webConn.showConnFailedMsg();
						 }
					 } };

					 Runnable cancel = new Runnable() { public void run() {
						 webConn.hide();
					 } };

					 webConn.setRunnables(Exec, postExec, cancel);
					 webConn.start();
				 }
			 });
			 
         } else if (poiDetailInfoType == 4) { // flight schedule
        	
			 // Flight schedule makes no request here. It passes the unique code to the flight
			 // search screen and opens it.
			 setDetailButton(btnDetailInfo);
        	
			 btnDetailInfo.setLabelString(activity.getResources().getString(R.string.airport_flight_schedule));
			 btnDetailInfo.setIconNormal(R.drawable.icon_small_flights_off);
			 btnDetailInfo.setIconHighlite(R.drawable.icon_small_flights_off);
			 btnDetailInfo.setIconDisable(R.drawable.icon_small_flights_off);

			 btnDetailInfo.setOnClickListener(new View.OnClickListener() {

				 public void onClick(View v) {
        			 UIFlightSearch control = (UIFlightSearch) SceneManager.getController(R.layout.info_flight_search);
        			 control.setUKCode(UKCode);
        		
        			 SceneManager.setUIView(R.layout.info_flight_search);
				 }
			 });
			 
         } else if (poiDetailInfoType == 6) {//trip note

        	 // The note button appears only with non-empty note text. The label is a fixed prefix
        	 // followed by the note.
        	 if (mTripNote != null &&  mTripNote.length() > 0 ) {
        		 setDetailButton(btnDetailInfo);
        	
        		 btnDetailInfo.setLabelString(activity.getResources().getString(R.string.info_trip_comment_note)
        				 + mTripNote);
        		 btnDetailInfo.setIconNormal(R.drawable.icon_small_notes_off);
        		 btnDetailInfo.setIconHighlite(R.drawable.icon_small_notes_off);
        		 btnDetailInfo.setIconDisable(R.drawable.icon_small_notes_off);
        		        		
        		 btnDetailInfo.setOnClickListener(new View.OnClickListener() {

        			 public void onClick(View v) {
        				 UITripPOINote control = (UITripPOINote)SceneManager.getController(
        						 R.layout.info_trip_poi_note);
        				 control.setTripNote(mTripNote);
        				 SceneManager.setUIView(R.layout.info_trip_poi_note);
        			 }
        		 });	 
             } else {
            	 return false;
             }
         }
		return true;
	}
	 
	/**
	 * Passes an empty name, so the photo screen title is empty for trip-note POIs.
	 */
	void setYahooDetailInfoBtnInfo(CompositeButton btnDetailInfo , String UB_CODE) {
	
		setDetailButton(btnDetailInfo);
		setYahooButtonTypeByUbcode(btnDetailInfo, "", UB_CODE);
	}
	
	/**
	 * Common look for any detail button: visible, the button background, enabled, and long presses
	 * left unconsumed.
	 */
	void setDetailButton(CompositeButton btnDetailInfo)
	{
	 	btnDetailInfo.setVisibility(View.VISIBLE);

	 	btnDetailInfo.setBackgroundNormal(R.drawable.button_03_off);
	 	btnDetailInfo.setBackgroundHighlite(R.drawable.button_03_on);
        
		if (btnDetailInfo.isDisabled())
			btnDetailInfo.setDisabled(false);
		
		 btnDetailInfo.setOnLongClickListener(new View.OnLongClickListener() {
      		
	            public boolean onLongClick(View v) {
	            	
	              return false;
	            }
	        });
	 }
	
	/**
	 * The click first maps the given code through a GET_UBCODE request. It then fetches score,
	 * comments and photos using the returned value, and shows either the comment screen, the
	 * no-comment dialog or the connection-failed message.
	 */
	void setYahooButtonTypeByUbcode(CompositeButton infoBtn , final String poiName , final String UB_CODE) {
		
        infoBtn.setLabelString(activity.getResources().getString(R.string.info_comment_and_pic)); 
        infoBtn.setIconNormal(R.drawable.icon_small_localking_off);
        infoBtn.setIconHighlite(R.drawable.icon_small_localking_off);
        infoBtn.setIconDisable(R.drawable.icon_small_localking_off);

        infoBtn.setOnClickListener(new View.OnClickListener() {
        
            public void onClick(View v) {
            	
            	// Stored in a field, so the cancel and post-exec runnables reach the same
            	// controller.
            	mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
                
            	Runnable exec = new Runnable() {
            		
        			public void run() {
        				
                		GeoBotWSClient client = new GeoBotWSClient();	                
       	            	WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_UBCODE); // Yahoo comment
       	            	cmd.setUMCode(UB_CODE);	
       	            	
       	            	client.setCommand(cmd);	       	            		 
       	                
       	            	mbWsResult = client.syncStart();	
       	            	// Cleared before each lookup so an earlier null result can't carry over.
       	            	bYahooGetUBCodeNull = false;
       	            	if (mbWsResult == GeoBotWSClient.WS_OKAY) {		                	
       	            		mWsStringResult = cmd.getRespString();				
       	            		
       	            	    boolean getResult = false;
       	            	    
       	            	    // A null or "0" response counts as no mapping. The flag is set and the
       	            	    // result is forced to FAILED.
       	            	    if(mWsStringResult != null && !mWsStringResult.equals("0"))
       	            	    {
       	            	    	Log.d("test", "mWsStringResult=" + mWsStringResult);
       	            	    	// All three fetches must succeed for the result to count. They
       	            	    	// short-circuit in this order, so a failed score skips the comment
       	            	    	// and photo requests. The response string from GET_UBCODE is
       	            	    	// passed to each as the code in the request path.
       	            	    	if (getYahooScore(mWsStringResult)
       	            	    			&& getYahooComment(mWsStringResult)
       	            	    			&& getYahooPhoto(mWsStringResult)) {
       	            	    		getResult = true;
       	            	    	}
       	            	    }
       	            	    else
       	            	    {
       	            	    	bYahooGetUBCodeNull = true;
       	            	    	mbWsResult = GeoBotWSClient.WS_FAILED;
       	            	    }
       	            	    // Any failed fetch turns the result into FAILED, including an OK code
       	            	    // lookup whose score, comment or photo request failed.
       	            	    if (!getResult)
       	            	    	mbWsResult = GeoBotWSClient.WS_FAILED;
       	                }      	            	
            		} //end run()
            	};
            	
            	Runnable postExec = new Runnable() {
            		
            		public void run() {
            			
       	        	 // FAILED with the null-code flag shows the no-comment dialog. FAILED without
       	        	 // it shows the connection-failed message.
       	        	 if (mbWsResult == GeoBotWSClient.WS_FAILED) {
       	        		 if(bYahooGetUBCodeNull == true)
       	        		 {
       	        			//initial dialog with message and title
	                    	   final UIMessage msgDialog = createYahooNoCommnetUIMessage(activity);  
	                    	   msgDialog.setNegativeButtonListener(
	                        			new View.OnClickListener() {					
	            				@Override
	            				public void onClick(View v) {
	            					UIControl poiInfoCtrl = 
	            						SceneManager.getController(R.layout.info_poi_info);
	            					// The previous screen of the POI info controller is read
	            					// before switching to it and written back after, so back from
	            					// this screen still goes where it did before the dialog.
	            					int previousOfPOIInfo = poiInfoCtrl.getPrevious();
	            					SceneManager.setUIView(R.layout.info_poi_info);
	            					//set the previous to be the previous of POI info.
	            					SceneManager.getController(R.layout.info_poi_info).setPrevious(previousOfPOIInfo);
	            					msgDialog.dismiss();
	            				}
	                    	   });
	                    	   
	                    	   msgDialog.show(); 
       	        		 }
       	        		 else
       	        		 {
                             mWebConn.showConnFailedMsg();
       	        		 }
       	        	} else if (mbWsResult == GeoBotWSClient.WS_OKAY) {	 
                        // show YahooInfoView
       	        		 if(mYahooCommentArrayList.size() > 0)
       	        		 {
       	        			 // The comment screen opens only with at least one comment. Photos
       	        			 // with no comments lead to the no-comment dialog.
       	        			 UIPOIYahoo poiYahooControl = (UIPOIYahoo)
	           					    SceneManager.getController(R.layout.info_poi_yahoo);
	           				 UIPOIYahooPhoto poiYahooPhotoControl = (UIPOIYahooPhoto)
      					    	 SceneManager.getController(R.layout.info_poi_yahoo_photo);
	
	           				 poiYahooControl.setYahooInfo(mYahooInfo);
	           				 poiYahooPhotoControl.setYahooInfo(mYahooInfo);
	           				 poiYahooControl.setYahooComment(mYahooCommentArrayList);
	           				 poiYahooControl.setYahooPhoto(mYahooPhotoArrayList);
	           				 poiYahooPhotoControl.setYahooPhoto(mYahooPhotoArrayList);
	           				// The photo title is the name passed in, which is empty for the
	           				// trip-note button.
	           				poiYahooPhotoControl.setYahooPhotoTitle(poiName);
	           				 SceneManager.setUIView(R.layout.info_poi_yahoo);
       	        		 }
       	        		 else
       	        		 {
       	        			   //initial dialog with message and title
	                    	   final UIMessage msgDialog = createYahooNoCommnetUIMessage(activity);  
	                    	   msgDialog.setNegativeButtonListener(
	                        			new View.OnClickListener() {					
	            				@Override
	            				public void onClick(View v) {
	            					UIControl poiInfoCtrl = 
	            						SceneManager.getController(R.layout.info_poi_info);
	            					int previousOfPOIInfo = poiInfoCtrl.getPrevious();
	            					SceneManager.setUIView(R.layout.info_poi_info);
	            					//set the previous to be the previous of POI info.
	            					SceneManager.getController(R.layout.info_poi_info).setPrevious(previousOfPOIInfo);
	            					msgDialog.dismiss();
	            				}
	                    	   });
	                    	   
	                    	   msgDialog.show(); 
       	        		 }
                     }	        		
            	}     	            	
            };
            	
            // Cancelling only hides the connecting screen.
            Runnable cancel = new Runnable() {
            		
            	public void run() {
            		
            		mWebConn.hide();					       
            	}
            };
        	
            mWebConn.setRunnables(exec, postExec, cancel);
            mWebConn.start();
        	}        
		});
	}
	
	 /**
	  * The dialog is built on this controller's activity. Only the title and body strings come
	  * from the argument.
	  */
	 public UIMessage createYahooNoCommnetUIMessage(Activity _activity)
	 {
		//initial dialog with message and title
         final UIMessage uiMessage = new UIMessage(	activity , UIMessage.DIALOG_CLOSE);
         uiMessage.setMessageTitle(_activity.getString(R.string.info_poi_localking_title));
         uiMessage.setMessageBody(_activity.getString(R.string.info_poi_yahoo_no_comment));
         
         return uiMessage;
	 }

	 public SPOIData getSPOIData()
	{
		return mSPOIData;
	}
	 
	 public ShareData getShareData()
	 {
		 return mShareData;
	 }
	 
	 public void setSPOIData(SPOIData SPOIData)
	 {
		 mSPOIData = SPOIData;
	 }
	 
	 public void setTripNoteData(String mNoteData)
	 {
		 mTripNote = mNoteData;
	 }
	 
	 public void setPOIInfo(POIInfo POIInfo)
	 {
		 mPOIInfo = POIInfo;
	 }
	 
	 public void setSMSFileData( SmsFileData data )
	 {
		 mSmsFileData = data;
	 }
	 
	 /**
	  * Private form for setPOIDataAndIndex. It keeps the current POIInfo and copies the branch's
	  * ubcode into UKCode.
	  */
	 private void setKwnBranchData(KwnBranch _kwnData)
	 {
		 mKwnBranchData = _kwnData;
		 setUKCode( mKwnBranchData.ubcode );
	 }
	 
	 /**
	  * Public form that also sets the POIInfo. The branch must be non-null, because its ubcode is
	  * read at once.
	  */
	 public void setKwnBranchData(KwnBranch _kwnData, POIInfo _poiInfo)
	 {
		 mKwnBranchData = _kwnData;
		 setUKCode( mKwnBranchData.ubcode );
		 setPOIInfo( _poiInfo );
	 }
	 
	 // Converts generic POIData back to SPOIData/KwnBranch/SmsFileData by POI type
	 public void setPOIDataAndIndex(POIData poiData,long rowIndex)
	 {
			// mPOIInfo must be set first, because its poiType picks which source record is
			// rebuilt. Only that record is replaced, and the other two keep whatever they held
			// before.
			this.mPOIData = poiData;
			this.rowIndexOfPOIDataInDB = rowIndex ; 
			
			int poiKind=mPOIInfo.poiType;
		    SPOIData mSPOIData = null;
			switch(poiKind)
			{
			case 4: // guide book
			case 1: // parking info
			case 2: // theater info
			case 3: // airport info
				{
					// The category comes from poiImageName parsed as a number. It is -1 when the
					// name is empty, null or not numeric.
					int poiImgName = -1;
					if(poiData.poiImageName != null && !poiData.poiImageName.equals(""))
					{						
						try{							
							poiImgName = Integer.valueOf(poiData.poiImageName);							
						}catch(NumberFormatException e){
							e.printStackTrace();
						}						
					}						

					// citycode 0 makes GenerateMyPOIData find the region from the coordinates
					// instead of the city code.
					KwnBranch ppData = new KwnBranch();
				
					ppData.ubcode = poiData.bufferString;
					ppData.name = poiData.poiName;
					ppData.address = poiData.location;
					ppData.phone = poiData.phoneNumber;
					ppData.fax = "";
					// Degrees scaled to millionths and truncated, so 25.0339641 becomes 25033964.
					ppData.longitude = (int)(poiData.lon * 1000000);
					ppData.latitude = (int)(poiData.lat * 1000000);
					ppData.category = poiImgName;
					ppData.citycode = 0;
					
					setKwnBranchData(ppData); 
				}
				break;				
			case 7: // CHT DB
			case 8: // share from friend
				{					
					// The fields GenerateMyPOIData packed for types 7 and 8 are read back:
					// bufferString as the sender's number and bufferIndex as the data type.
					SmsFileData smsFileData = new SmsFileData();
					smsFileData.setIsDeleted(0);
					smsFileData.setSenderPhoneNum(poiData.bufferString);
					smsFileData.setPoiName(poiData.poiName);
					smsFileData.setPoiAddress(poiData.location);
					smsFileData.setPoiPhone(poiData.phoneNumber);
					smsFileData.setLat((float)poiData.lat);
					smsFileData.setLon((float)poiData.lon);
					smsFileData.setDataType(poiData.bufferIndex);
					smsFileData.setReceiveTime(0L);
					setSMSFileData(smsFileData);
				}
				break;
			default: // super search / guide book / custom poi / contact / gps photo / search all
			
				// This local shadows the field. setSPOIData below stores it.
				mSPOIData = new SPOIData();					
				mSPOIData.Name = poiData.poiName;
				mSPOIData.SubBranch = poiData.categoryName;
				mSPOIData.address = poiData.location;
				mSPOIData.tel = poiData.phoneNumber;
				mSPOIData.internet = "";
				mSPOIData.POI_NO = "";
				mSPOIData.Introduction = "";
				mSPOIData.Recommend = "";
				mSPOIData.Story = "";
				mSPOIData.Bus_Time = "";
				mSPOIData.price = "";
				// bufferIndex carries SPOI_NO for these types, matching how GenerateMyPOIData
				// packs it.
				mSPOIData.SPOI_NO =	poiData.bufferIndex;
				mSPOIData.Lat = (int)(poiData.lat * 1000000);
				mSPOIData.Lon = (int)(poiData.lon * 1000000);
				mSPOIData.Road_id = poiData.road_id;
				setSPOIData(mSPOIData); 
			
				break;
			}
	 }
	 
	 /**
	  * Packs any of the three source records into a POIData. bufferString and bufferIndex depend
	  * on type: types 1 to 4 store the branch code, 7 and 8 store the sender's number and data
	  * type, and the rest store an empty string and SPOI_NO, or 0 with no SPOIData. Types 1 to 4
	  * need a non-null branch, and 7 and 8 need SMS data.
	  */
	 public static POIData GenerateMyPOIData(Activity _activity, SmsFileData _smsFileData,
			 KwnBranch _KwnBranchData, SPOIData _spoiData, String _name, 
			 String _gpsPhotoPath, String _subBranch, String _tel, String _address, Double _lat, Double _lon, 
			 int _poiType, int _extraInfoType)
	 {
		 POIData poiData = new POIData();
		 poiData.poiName = _name;
		 poiData.poiPhotoPath = _gpsPhotoPath;
		 // A null sub-branch is stored as an empty string.
		 poiData.categoryName = (_subBranch == null) ? "" : _subBranch;
		 poiData.phoneNumber = _tel;
		 poiData.location = _address;
		 poiData.lat = _lat;
		 poiData.lon = _lon;
		 poiData.basicOption = _poiType;
		 poiData.extraOption = _extraInfoType;
		 
		 // The road id comes from the branch if there is one, else from the SPOIData, else it is
		 // -1.
		 if(_KwnBranchData != null){
			 poiData.road_id =  _KwnBranchData.croad; 
		 }else if(_spoiData != null){
			 poiData.road_id =  _spoiData.Road_id; 
		 }else{
			 poiData.road_id = -1;
		 }
		
		 String citytownname;
		 // With a branch, the region comes from the city code, or from the branch position when
		 // the code is 0. Without a branch, it comes from the given coordinates scaled to
		 // millionths.
		 if(_KwnBranchData != null)
		 {	
			 if(_KwnBranchData.citycode == 0)
				 citytownname = KwnEngine.GetCityTownNameFromPosition
				 (_KwnBranchData.longitude,_KwnBranchData.latitude);
			 else
				 citytownname = CityTownManager.GetCityTownName(_KwnBranchData.citycode, ",");
		 }
		 else
		 {
			 citytownname = KwnEngine.GetCityTownNameFromPosition((int)(_lon*1000000),
					(int)(_lat*1000000));
		 }
    	
		 // A region lookup that returns null falls back to a fixed no-location string.
		 if(citytownname != null)
			 poiData.region = citytownname;
		 else
			 poiData.region = _activity.getResources().getString(R.string.no_location_info); 
		 
		 if( (_poiType != 7) && (_poiType != 8) )
		 {
			 if(	_poiType ==4 ||_poiType ==1 ||_poiType ==2 ||_poiType ==3){
				 poiData.bufferString =_KwnBranchData.ubcode; 
			 }else{
				 poiData.bufferString = "";
				 poiData.bufferIndex =	(_spoiData!=null) ? _spoiData.SPOI_NO : 0; // categoryID is stored inside
			 }
		 }
		 else
		 {
			 poiData.bufferString = _smsFileData.getSenderPhoneNum();
			 poiData.bufferIndex = _smsFileData.getDataType();
		 }
		 
		 // The icon is either a drawable ID with an empty name, or -1 with a category name that is
		 // resolved later. Type 0 with no SPOIData, and any unlisted type, leave both fields as
		 // POIData's defaults.
		 switch( _poiType )
		 {
			 case 0: // super search / guide book / custom poi
				 {
					 if(_spoiData != null)
					 {
						 switch (_spoiData.SPOI_NO) {
							 case 2:
								 poiData.poiImageId = R.drawable.icon_small_around03_off;
								 poiData.poiImageName = "";
								 break; 
							 case 1:
								 poiData.poiImageId = R.drawable.icon_small_around15_off;
								 poiData.poiImageName = "";
								 break; 				
							 case 3:
								 poiData.poiImageId = R.drawable.icon_small_around16_off;
								 poiData.poiImageName = "";
								 break; 
							 default:
								 poiData.poiImageId = R.drawable.icon_small_around15_off;
								 poiData.poiImageName = "";
								 break;
						 }
					 }
				 }
				 break;
			 case 1: // Parking
				 poiData.poiImageId = -1;
				 poiData.poiImageName = _KwnBranchData.getFullCategory();
				 break;
			 case 2: // Theater
				 poiData.poiImageId = -1;
				 poiData.poiImageName = _KwnBranchData.getFullCategory();   		
				 break;
			 case 3: // Airport
				 CategoryMappingHelper mappingHelper = new CategoryMappingHelper();
					String CATEID_AIR_DOM = "080601";
					// Airport POIs always get the fixed category string "080601" as their icon
					// name.
					poiData.poiImageId = -1;
					poiData.poiImageName = CATEID_AIR_DOM;  
					break;
			 case 4: // GuideBook
				 poiData.poiImageId = -1;
				 poiData.poiImageName = _KwnBranchData.getFullCategory();
				 break;
			 case 5: // Contact
				 poiData.poiImageId = R.drawable.icon_small_friends_online_off;
				 poiData.poiImageName = "";
				 break;		                			
			 case 6: // GPS Photo
				 poiData.poiImageId = R.drawable.icon_small_gpsphoto_off;
				 poiData.poiImageName = "";
				 break;
			 case 7:
			 case 8:
			 case 10:
				 poiData.poiImageId = R.drawable.icon_small_search_off;
				 poiData.poiImageName = "";
				 break;
			 case 9:
				 poiData.poiImageId = R.drawable.icon_small_pin;
				 poiData.poiImageName = "";
				 break;
			 case 11: // trip point
				 poiData.poiImageId = R.drawable.icon_small_trip_point_normal;
				 poiData.poiImageName = "";
				 break;
		 }
		 
		 return poiData;
	 }

	 /**
	  * Reads the header text and the fields onEnter derives, so its result is right only after
	  * those are set for the current POI.
	  */
	 private POIData generatePOIData(){
		 return GenerateMyPOIData(activity, mSmsFileData, mKwnBranchData, mSPOIData, tvPoiNameHeader.getText().toString(), 
				 mPOIInfo.gpsPhotoPath, mPOIInfo.subBranch, poiTel, poiAddress, poiLat, poiLon, mPOIInfo.poiType, poiDetailInfoType);
	 }
	 
	 /**
	  * Return type 6 opens POI search, 7 opens the phone screen and 0 opens address search. Any
	  * other type does nothing.
	  */
	 private void returnToKeyboardInput()
	 {
		 Log.v("UIKeyboardInput", "returnToKeyboardInput");

		 // The keyword, phone and address inputs are the search hub's screens now.
		 Intent control;
		 
		 if( mPOIInfo.returnType == 6 )
		 {
			 control = UiInfoPoiSearch.createPoiSearchIntent(activity);
		 }
		 else if(mPOIInfo.returnType == 7)
		 {
			 control = new Intent(activity, UIInfoPhone.class);
		 }
		 else if(mPOIInfo.returnType == 0)
		 {
			 control = UiInfoPoiSearch.createAddressSearchIntent(activity);
		 }
		 else
			 return;
		 
		 activity.startActivity(control);
	 }

	// Returns true when the category is listed in the YahooButton file
	 private boolean checkYahooDetailButton(KwnBranch poiKwnBranchDATA) {
		// Any error while reading, such as a bad encoding or an I/O failure, is logged and gives
		// false.
		try {	
			String fileName =DataDirectoryHelper.GetNaviKingDataPath() +
			"YahooButton" ;	
			File f = new File(fileName);		

			if (f.exists()) {
				// The file is read as BIG5 text.
				InputStreamReader read = new InputStreamReader( new FileInputStream( f ), "BIG5" );
				BufferedReader reader = new BufferedReader(read);
				String line = "";
				try {
					// Each whole line is compared with the category in decimal, so category 80601
					// matches a line "80601" but not "080601" or "80601 ".
					while((line = reader.readLine()) != null) {
						if (line.equals(String.valueOf(poiKwnBranchDATA.category)))
							return true;
					}
				} finally {
					reader.close();
				}
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace(); 
		}

		return false;
	}
	 
	/**
	 * True means no matching sync-table entry, so callers hide the detail button.
	 */
	private boolean checkParkingInfoButton(KwnBranch poiKwnBranchDATA) {
		return checkSyncTableButton("Table_Park_Sync", poiKwnBranchDATA);
	}
	
	private boolean checkTheaterInfoButton(KwnBranch poiKwnBranchDATA) {
		return checkSyncTableButton("Table_Movie_Sync", poiKwnBranchDATA);
	}
	
	private boolean checkAirportInfoButton(KwnBranch poiKwnBranchDATA) {
		return checkSyncTableButton("Table_Air_Sync", poiKwnBranchDATA);
	}
	
	/**
	 * Shared body of the three checks above, for the BIG5 sync table of that name in the data
	 * directory. The reader is closed on a match, at the end of the file and on an error.
	 */
	private boolean checkSyncTableButton(String tableName, KwnBranch poiKwnBranchDATA) {
		// Returns false, meaning show the button, only when the first space-separated field of a
		// line equals the branch code. A missing file, no match or an error all give true. A null
		// branch code throws in compareTo, and the catch turns that into true.
		try {
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + tableName;
			
			File f = new File(fileName);		
			if (f.exists()) {
				String line;
				String UBCODE;
				// The sync table is read as BIG5 text.
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);

				try {
					while ((line = reader.readLine()) != null) {
						// Only the field before the first space is compared. A line "X1 5" matches
						// code "X1".
						UBCODE = line.split(" ")[0];
						if( UBCODE.compareTo(poiKwnBranchDATA.ubcode) == 0 ) {
							return false;
						}
					}
				} finally {
					reader.close();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Requests the details document for the code and stores the text of its Score element in a new
	 * YahooInfo. Returns false on a non-200 status or any exception. A 200 with no Score element
	 * still returns true and leaves the score unset.
	 */
	private boolean getYahooScore(String ukCode)
	{
		boolean getResult = true;
		String url = "";
		try{	                	
			// The request path is built as host, fixed prefix, code and then "/details". Comments
			// and photos use the same path ending in "/reviews" and "/photos".
			url = "http://";
			url += "www.poi-service.example";
			url += "/yahoo/GetData/"; 
			url += ukCode;
			url += "/details";

         HttpGet getRequest = new HttpGet(url);

         DefaultHttpClient httpClient = new DefaultHttpClient();

         // use the carrier proxy on mobile networks
         mProxy = null;
         // On a connected mobile network with a default proxy host, the request goes through that
         // proxy. The proxy is kept in mProxy for the comment and photo requests.
         Context context = NaviKing.getInstance();
         ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
         if (activeNetInfo != null && activeNetInfo.isConnected())
         {
         	if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
         	{
         		String proxy = Proxy.getDefaultHost();
         		if (proxy != null && proxy.length() > 0)
         		{	
                 	mProxy = new HttpHost(proxy, Proxy.getDefaultPort());
         			httpClient.getParams().setParameter("http.route.default-proxy",  mProxy);
         		}
         	}
         } 
       
         // A blocking request on the calling thread.
         HttpResponse httpResponse = httpClient.execute(getRequest);
         if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

        	 // process the response
        	 String tmp = EntityUtils.toString( httpResponse.getEntity() );

        	 // parse xml
        	 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	 factory.setNamespaceAware(true);
        	 XmlPullParser xpp = factory.newPullParser();
               
        	 xpp.setInput(new StringReader(tmp));
               
        	 // Procedure variable
        	 int eventType = xpp.getEventType();
        	 String Tag = "";
               
        	 // Replaced before parsing, so a failed parse can leave a new object with no score.
        	 mYahooInfo = new YahooInfo();
               
        	 while (eventType != XmlPullParser.END_DOCUMENT) {			
        		 if (eventType == XmlPullParser.START_TAG)
        		 {
        			 Tag = xpp.getName();
        		 }
        		 else if (eventType == XmlPullParser.END_TAG)
        		 {
        			 Tag = xpp.getName();
        			 // Tag is cleared at the end of Score, so text after the closing tag is not
        			 // taken as the score.
        			 if (Tag.equals("Score"))
        			 {
        				 Tag = "";
        			 }
        		 }
        		 else if (eventType == XmlPullParser.TEXT)
        		 {
        			 // Only text whose most recent start tag was Score is stored. A later Score
        			 // replaces an earlier one.
        			 if (Tag.equals("Score"))
        			 {
        				 mYahooInfo.finalScore = xpp.getText();
        			 }			
        		 }             
        		 eventType = xpp.next();					
        	 }
         }
         else
         {
        	 Log.d("UIPOIInfo", "Get Fail: " + httpResponse.getStatusLine().toString());
        	 getResult = false;
         }   	
        } catch(Exception e) {
        	Log.e("UIPOIInfo", "Get: " + e.getMessage());
        	e.printStackTrace();   
        	getResult = false;
        }
        return getResult;
	}
	
	/**
	 * Parses Review elements into a fresh comment list. A comment object is created on the first
	 * text event inside Review, filled from the Nick, MODT, score, good and Content children, and
	 * added at the Review end tag.
	 */
	private boolean getYahooComment(String ukCode)
	{
		boolean getResult = true;
		String url = "";
		try{	                	
			url = "http://";
			url += "www.poi-service.example";
			url += "/yahoo/GetData/";
			url += ukCode;
			url += "/reviews";

         HttpGet getRequest = new HttpGet(url);

         DefaultHttpClient httpClient = new DefaultHttpClient();
         // Reuses the proxy chosen by getYahooScore in the same sequence.
         if (mProxy != null)
         {
         	httpClient.getParams().setParameter("http.route.default-proxy", mProxy);
         }
         
         HttpResponse httpResponse = httpClient.execute(getRequest);
         if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

        	 // process the response
        	 String tmp = EntityUtils.toString( httpResponse.getEntity() );

        	 // parse xml
        	 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	 factory.setNamespaceAware(true);
        	 XmlPullParser xpp = factory.newPullParser();
               
        	 xpp.setInput(new StringReader(tmp));
               
        	 // Procedure variable
        	 int eventType = xpp.getEventType();
        	 String Tag = "";
               
        	 // Replaced on each call, so a failed request can leave an empty or partly filled
        	 // list.
        	 mYahooCommentArrayList = new ArrayList<YahooComment>();
        	 YahooComment mYahooComment = null;
               
        	 while (eventType != XmlPullParser.END_DOCUMENT) {			
        		 if (eventType == XmlPullParser.START_TAG)
        		 {
        			 Tag = xpp.getName();
        		 }
        		 else if (eventType == XmlPullParser.TEXT)
        		 {
        			 // A new comment object starts at a text event directly inside Review, before
        			 // its children.
        			 if (Tag.equals("Review"))
        			 {
        				 mYahooComment = new YahooComment();
        			 }
        			 
        			 if (Tag.equals("Nick"))
        			 {
        				 mYahooComment.nick = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("MODT"))
        			 {
        				 mYahooComment.modt = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("score"))
        			 {
        				 mYahooComment.score = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("good"))
        			 {
        				 mYahooComment.good = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("Content"))
        			 {
        				 mYahooComment.content = xpp.getText();
        				 // collect the distinct HTML tags in the content
        				 List<String> time = new ArrayList<String>();

        				 String temp = "";
        				 boolean start = false;

        				 // Every tag from '<' to '>' is collected once. "a<br/>b<b>c</b>" yields
        				 // "<br/>", "<b>" and "</b>", and the replacements below turn the content
        				 // into "a\nbc".
        				 for (char c : mYahooComment.content.toCharArray()) {

        					 if (c == '<') {
        						 start = true;                               	
        					 }

        					 if (start == true) {
        						 temp += c;
        					 }
                               
        					 if (c == '>') {
        						 start = false;
        						 
        						 boolean isDiff = true;
        						 int size = time.size();

        						 // Duplicates are skipped, so each distinct tag is replaced only
        						 // once, and replace() handles every occurrence.
        						 if (time.size() != 0) {
        							 for (int i=0; i<size; i++) {
        								 
        								 if (time.get(i).compareTo(temp) == 0) {
        									 isDiff = false;
        									 break;
        								 }
        							 }
        							 
        							 if (isDiff) {
        								 time.add(temp);
        							 }
        						 } else {
        							 time.add(temp);
        						 }
        						 
        						 temp = "";
        					 }
        				 }

        				 // line breaks become newlines, other tags are dropped
        				 for (int i=0; i<time.size(); i++) {                        	 
        					 // Any tag containing the letters "br" becomes a newline, so "<abbr>"
        					 // does too.
        					 if (time.get(i).contains("br") == true) {
        						 mYahooComment.content = mYahooComment.content.replace(time.get(i), "\n");
        					 } else {
        						 mYahooComment.content = mYahooComment.content.replace(time.get(i), "");
        					 }
        				 }

        				 // Entities are decoded after the tags are stripped, so an encoded
        				 // "&lt;b&gt;" survives as visible text "<b>".
        				 mYahooComment.content = mYahooComment.content.replace("&nbsp;", " ");
        				 mYahooComment.content = mYahooComment.content.replace("&lt;", "<");
        				 mYahooComment.content = mYahooComment.content.replace("&gt;", ">");
        				 mYahooComment.content = mYahooComment.content.replace("&quot;", "\"");
        				 // The "&amp;" replacement must stay after the other entity replacements.
        				 // Otherwise "&amp;lt;" would become "&lt;" and then "<". In this order it
        				 // ends as the literal text "&lt;".
        				 mYahooComment.content = mYahooComment.content.replace("&amp;", "&");
        				 mYahooComment.content = mYahooComment.content.replace("&#39;", "'");
                              
        			 }			
        		 }
        		 else if (eventType == XmlPullParser.END_TAG)
        		 {
        			 // Tag is cleared at every end tag, so text between sibling elements is not
        			 // assigned to the last child.
        			 Tag = xpp.getName();
        			 if (Tag.equals("Review"))
        			 {
        				 mYahooCommentArrayList.add(mYahooComment);
        			 }
        			 Tag = "";
        		 }
        		 
        		 eventType = xpp.next();					
        	 }
         }
         else
         {
        	 Log.d("test", "Get Fail: " + httpResponse.getStatusLine().toString());
        	 getResult = false;
         }   	
        } catch(Exception e) {
        	Log.e("UIPOIInfo", "Get: " + e.getMessage());
        	e.printStackTrace();      
        	getResult = false;
        }
        return getResult;
	}
	
	/**
	 * Same request and parse pattern as the comment fetch. Photo elements are filled from Nick,
	 * Title, MODT and MUrl, and added at the Photo end tag.
	 */
	private boolean getYahooPhoto(String ukCode)
	{
		boolean getResult = true;
		String url = "";
		try{	                	
			url = "http://";
			url += "www.poi-service.example";
			url += "/yahoo/GetData/";
			url += ukCode;
			url += "/photos";

         HttpGet getRequest = new HttpGet(url);

         DefaultHttpClient httpClient = new DefaultHttpClient();
         if (mProxy != null)
         {
         	httpClient.getParams().setParameter("http.route.default-proxy", mProxy);     
         }
         
         HttpResponse httpResponse = httpClient.execute(getRequest);
         if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

        	 // process the response
        	 String tmp = EntityUtils.toString( httpResponse.getEntity() );

        	 // parse xml
        	 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	 factory.setNamespaceAware(true);
        	 XmlPullParser xpp = factory.newPullParser();
               
        	 xpp.setInput(new StringReader(tmp));
               
        	 // Procedure variable
        	 int eventType = xpp.getEventType();
        	 String Tag = "";
               
        	 // Replaced on each call, before parsing starts.
        	 mYahooPhotoArrayList = new ArrayList<YahooPhoto>();
        	 YahooPhoto mYahooPhoto = null;
               
        	 while (eventType != XmlPullParser.END_DOCUMENT) {			
        		 if (eventType == XmlPullParser.START_TAG)
        		 {
        			 Tag = xpp.getName();
        		 }
        		 else if (eventType == XmlPullParser.TEXT)
        		 {
        			 // A new photo object starts at a text event directly inside Photo.
        			 if (Tag.equals("Photo"))
        			 {
        				 mYahooPhoto = new YahooPhoto();
        			 }
        			       			 
        			 if (Tag.equals("Nick"))
        			 {
        				 mYahooPhoto.nick = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("Title"))
        			 {
        				 mYahooPhoto.title = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("MODT"))
        			 {
        				 mYahooPhoto.modt = xpp.getText();
        			 }
        			 
        			 if (Tag.equals("MUrl"))
        			 {
        				 mYahooPhoto.murl = xpp.getText();
        			 }
        		 }
        		 else if (eventType == XmlPullParser.END_TAG)
        		 {
        			 Tag = xpp.getName();
        			 // A photo is added only when its Photo element closes.
        			 if (Tag.equals("Photo"))
        			 {
        				 mYahooPhotoArrayList.add(mYahooPhoto);
        			 }
        			 
        			 Tag = "";
        		 }             
        		 eventType = xpp.next();					
        	 }
         }
         else
         {
        	 Log.d("UIPOIInfo", "Get Fail: " + httpResponse.getStatusLine().toString());
        	 getResult = false;
         }
	    
        } catch(Exception e) {
        	Log.e("UIPOIInfo", "Get: " + e.getMessage());
        	e.printStackTrace();  
        	getResult = false;
        }
       return getResult;
	}
	
	 public void setUKCode(String ubcode)
	 {
		 UKCode = ubcode;
	 }
	 
	 /**
	  * Both values are used only by the movie-schedule flow in setDetailInfoBtnInfo.
	  */
	 public void setMovie(Movie _movie , int _movieID)
	 {
		 mMovie = _movie;
		 MovieId = _movieID;
	 }

	 /**
	  * Resolves the host once by DNS and caches the numeric address as a string.
	  */
	 private String GetYahooHost()           
	    {
	        if (mYahooHostAddress.length() == 0)
	        {
	        	InetAddress HostAddr;
	        	mYahooHostAddress = "tw.lifestyle.yahooapis.com";
	        	try {
					HostAddr = InetAddress.getByName(mYahooHostAddress);
					// If the lookup fails, the hostname stays in the cache. Since it is non-empty,
					// later calls return it without trying again.
					mYahooHostAddress  = HostAddr.getHostAddress();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
	        }        
	        return mYahooHostAddress;
	    }
	 
	 /**
	  * Same caching as GetYahooHost, for the POI service host.
	  */
	 private String GetNavikingHost()
	 {
		 if (mNavikingHostAddress.length() == 0)
	        {
	        	InetAddress HostAddr;
	        	mNavikingHostAddress = "www.poi-service.example";
	        	try {
					HostAddr = InetAddress.getByName(mNavikingHostAddress);
					mNavikingHostAddress  = HostAddr.getHostAddress();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
	        }	 
		 return mNavikingHostAddress;
	 }
	 
	 private String GetHostIPbyURL(String URL)
	 {
		 InetAddress HostAddr;
		 String HostIP;
		 
		 String[] tmpStr = URL.split("/");
		 if (tmpStr[2].length() > 0)
		 {
			 try {
					HostAddr = InetAddress.getByName(tmpStr[2]);
					HostIP  = HostAddr.getHostAddress();
					// replaceFirst treats the host as a regular expression, so a dot matches any
					// character. A host always still matches itself.
					URL = URL.replaceFirst(tmpStr[2], HostIP);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
		 }		 	 
		 return URL;
	 } 

	 /**
	  * Copies the POIInfo and POIData field by field into reusable backup objects, building
	  * POIData first if needed, and records the row id and the previous screen. The bitmap icon is
	  * copied as a reference.
	  */
	 public void backupPOIInfo()
	 {
		 // Logs only when DEBUG is on.
		 if (DEBUG )Log.v(TAG, "backupPOIInfo()");
		 
		 if(mBackupPOIInfo == null)
		 {
			 mBackupPOIInfo = new POIInfo();
		 }
		 
		 if(mBackupPOIData == null)
		 {
			 mBackupPOIData = new POIData();
		 }
		 
		 if(mPOIData == null)
		 {
			 // Convert from SPOIData, KwnBranch, SmsFileData
			 mPOIData = this.generatePOIData();
		 }
		 
		 // Set to -1 first and replaced by the real previous screen at the end.
		 mBackupPrevious = -1;
		 
		 // backup poi info
		 mBackupPOIInfo.poiTitle = mPOIInfo.poiTitle;
		 mBackupPOIInfo.poiType = mPOIInfo.poiType;
		 
		 // a trip note detail is not kept in the backup
		 if (mPOIInfo.poiDetailInfoType != 6) {
			 // A trip note's detail type is saved as 0, so a restored screen shows no trip-note
			 // button, since the note text isn't part of the backup.
			 mBackupPOIInfo.poiDetailInfoType = mPOIInfo.poiDetailInfoType;
		 } else {
			 mBackupPOIInfo.poiDetailInfoType = 0;
		 }

		 mBackupPOIInfo.gpsPhotoPath = mPOIInfo.gpsPhotoPath;
		 mBackupPOIInfo.subBranch = mPOIInfo.subBranch;
		 mBackupPOIInfo.poiIcon = mPOIInfo.poiIcon;
		 mBackupPOIInfo.returnType = mPOIInfo.returnType;
		 
		 // backup poi data
		 mBackupPOIData.poiName = mPOIData.poiName;
		 // The POIData fields are copied one by one, so later changes to mPOIData's fields don't
		 // reach the backup.
		 mBackupPOIData.poiImageId = mPOIData.poiImageId;
		 mBackupPOIData.poiImageName = mPOIData.poiImageName;
		 mBackupPOIData.poiPhotoPath = mPOIData.poiPhotoPath;
		 mBackupPOIData.categoryName = mPOIData.categoryName;
		 mBackupPOIData.phoneNumber = mPOIData.phoneNumber;
		 mBackupPOIData.location = mPOIData.location;
		 mBackupPOIData.lat = mPOIData.lat;
		 mBackupPOIData.lon = mPOIData.lon;
		 mBackupPOIData.bufferString = mPOIData.bufferString;
		 mBackupPOIData.bufferIndex = mPOIData.bufferIndex;
		 mBackupPOIData.basicOption = mPOIData.basicOption;
		 mBackupPOIData.extraOption = mPOIData.extraOption;
		 mBackupPOIData.region = mPOIData.region;
		 mBackupPOIData.road_id = mPOIData.road_id;
		 
		 // change rowIndex for current view
		 mBackupRowIndex = rowIndexOfPOIDataInDB;
		 
		 // Callers such as the location button may overwrite this right after the call.
		 mBackupPrevious = getPrevious();
	 }
	 
	 /**
	  * POIInfo is restored first, because setPOIDataAndIndex reads its poiType to rebuild the
	  * matching source record. The previous screen is applied unless it is still the default 0
	  * from before any backup.
	  */
	 public void restorePOIInfo()
	 {
		 if( mBackupPOIInfo != null )
		 {
			 // The backup object itself becomes the current POIInfo, so later backups write into
			 // the live object.
			 this.setPOIInfo(mBackupPOIInfo);
		 }
		 
		 if( mBackupPOIData != null )
		 {
			 // Also restores the saved history row id, so more and other actions refer to the same
			 // history entry.
			 this.setPOIDataAndIndex(mBackupPOIData, mBackupRowIndex);
		 }
		 if( mBackupPrevious != 0 )
		 {
			 this.setPrevious(mBackupPrevious);
		 }
	 }
	 
	/**
	 * Hides the optional views so the next entry shows only what onEnter turns on. mPOIData is set
	 * to null so onEnter rebuilds it for the next POI.
	 */
	@Override
	protected void onExit() {
		super.onExit();

		 this.poiInfoSubBranch.setVisibility(View.INVISIBLE);
		 this.ivGpsPhoto.setVisibility(View.INVISIBLE);
		 this.tvShareTitle.setVisibility(View.INVISIBLE);
		 this.btnInfo0.setVisibility(View.GONE);
		 this.btnInfo1.setVisibility(View.GONE);
		 this.btnInfo2.setVisibility(View.GONE);
		 this.btnInfoTripDisscus.setVisibility(View.GONE);
		 
		 this.mPOIData = null;
	}

	/**
	 * Back and menu act as clicks on the back and more buttons, but only when those buttons are
	 * shown and enabled. Both keys report handled even when nothing runs. Other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = true;
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			// Calls the same listener onEnter set for the current return type, so the back key
			// follows the same route as the back button.
			if( btnBack.isShown() && !btnBack.isDisabled() ){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if( ClickListener != null ) ClickListener.onClick(btnBack);
			}
		}
		else if ( keyCode == KeyEvent.KEYCODE_MENU ){
			CompositeButton btnOption = (CompositeButton)view.findViewById(R.id.btn_more);
			if( btnOption.isShown() && !btnOption.isDisabled() ){
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				if( ClickListener != null ) ClickListener.onClick(btnOption);
			}
		}
		else {
			// Only keys other than back and menu reach the superclass.
			handled = super.onKeyPressed(keyCode, event);
		}
		
		return handled;
	}

}
