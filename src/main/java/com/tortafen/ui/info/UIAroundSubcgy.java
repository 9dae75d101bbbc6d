/*
 * Lists the subcategories of the category chosen on the previous screen, read from the
 * Near_Category data file, and runs a nearby search when one is tapped. refreshList takes the
 * selected index from the UIAroundCgy controller and keeps the lines whose first field matches it.
 * It fills three parallel lists (labels, icon names, search classes), which the click handler
 * indexes by row position. The click handler searches around either a stored POI location or the
 * current position. It then opens the detail screen directly for a single hit, or hands all hits
 * to the UIAroundList controller.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UIAroundSubcgy extends UIControl {

	private static final String TAG = "UIAroundSubcgy" ;
	
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	private TextView mTitle;
	private int mSelIndex;
	private float mPOILat;
	private float mPOILon;
	private POIInfo mPOIInfo;
	private boolean needRefresh;
	/**
	 * strSubArr, strBmpNameArr and strPOIClassArr are filled together, one entry per matching
	 * line, so they keep the same size and row order.
	 */
	private ArrayList<String> strSubArr;
	private ArrayList<String> strBmpNameArr;
	private ArrayList<String> strPOIClassArr;
	private String mSubBranch;
	
	@Override
	protected void init() {
		Log.v(TAG, " init ") ;
		
		needRefresh = true;
		
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		mTitle=(TextView)view.findViewById(R.id.subcgy_title);
		
		btnHome.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SceneManager.setUIView(R.layout.home);
			}
		});;

		btnBack.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				returnToPrevious();
			}
		});
		
		mArray = new ArrayList<ListItem>();
		
		mList = (ListBox)view.findViewById(R.id.around_subcgy);
		mList.initListData(mArray);
		
		
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		if(needRefresh){
			refreshList();
			needRefresh = false;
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
	 * Left-pads the binary form with zeros to eight digits, e.g. 5 gives "00000101"; a value that
	 * already has eight or more digits is returned unchanged.
	 */
	private static String getBinaryString(int i)
	{  
	    String s=Integer.toBinaryString(i);
	    int len=s.length();
	    for(int j=0;j<8-len;j++)
	    {
	    	s="0"+s;
	    }
	    return s;  
	}
	
	/**
	 * Integer.toHexString sign-extends a negative byte to eight hex digits, so only the last two
	 * are kept; a single digit is zero-padded, e.g. 10 gives "0a".
	 */
	private static String getHexString(byte b)
	{  
	    String s=Integer.toHexString(b);
	    int len=s.length();
	    if(len<2)
	    {
	        s="0"+s;
	    }
	    else
	    {
	    	s=s.substring(len-2);
	    }
	    return s;
	}
	
	private void refreshList() {
		
		// The category screen's selected index is zero-based, while the file numbers its groups
		// from 1; hence the comparison with selIndex+1 below.
		UIAroundCgy mSceneAroundCgy = (UIAroundCgy) SceneManager.getController(R.layout.info_around_cgy);
		int selIndex  =  mSceneAroundCgy.getSelectedIndex();
		String strCatName = "";
		strSubArr = new ArrayList<String>();
		strBmpNameArr = new ArrayList<String>();
		strPOIClassArr = new ArrayList<String>();
		try{  
			  
			BufferedReader reader = null;
		    String tempString = null;
			String path = "";
			path=DataDirectoryHelper.GetNaviKingDataPath()+"Near_Category";
		    File file = new File(path);  
		    if (file.exists()) {
		    
		    // The file is decoded as Big5. When it does not exist, the lists stay empty and the
		    // screen shows an empty list with an empty title.
		    InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "BIG5");
		    reader = new BufferedReader(isr);  
		    try {
			while ((tempString = reader.readLine()) != null) {  
				// Each line holds space-separated fields: group number, category name, icon name,
				// subcategory label and search class. A line with too few fields or a non-numeric
				// first field throws; the finally block closes the reader, and the outer catch
				// keeps the rows read so far.
				String[] strtemp = tempString.split(" ");
				if(Integer.parseInt(strtemp[0])==selIndex+1)
				{
					// The title comes from the category name on the first matching line.
					if(strCatName.length()==0)
						strCatName=strtemp[1];
					strSubArr.add(strtemp[3]);					
					strBmpNameArr.add(strtemp[2]);			
					strPOIClassArr.add(strtemp[4]);
				}
			}
		    } finally {
		    	reader.close();
		    }
		    }
		}
		catch(Exception e)  
		{  
			e.printStackTrace();  
		}
		
		mTitle.setText(strCatName);
		if(!mArray.isEmpty()) {
			mArray.clear();
		}
		
		for(int i=0; i<strSubArr.size(); i++) {
			ListItem item = new ListItem(strSubArr.get(i));
			item.setEngineBmp(KwnEngine.getEngineBmp(strBmpNameArr.get(i)));
			mArray.add(item);
		}
		
		// The category name becomes the root of the branch path that the list and detail screens
		// extend with ">".
		mSubBranch = new String();
		mSubBranch = strCatName;
		
		mList.refreshListData(mArray);
		
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				if(position == strSubArr.size())
					return;

				mSelIndex = position;

				String cateID="";				
				UIAroundList mSceneAroundList = (UIAroundList) SceneManager.getController(R.layout.info_around_list);
				mSceneAroundList.setSubTitle(strSubArr.get(mSelIndex));
				
				mSceneAroundList.setSubBranch(mSubBranch + ">" + strSubArr.get(mSelIndex));
				
				int distance = SettingsManager.getAroundDst();
				
				float mPOILat2 =0, mPOILon2 = 0;
				// A setting of 1 searches around the location stored by setPOILocation; any other
				// value uses the current position.
				if(SettingsManager.getIsPOIArround()==1)
				{
					mPOILat2 = mPOILat;
					mPOILon2 = mPOILon;
				}
				
				else
				{
					mPOILat2 = (float) LocationEngine.currPos.Lat;
					mPOILon2 = (float) LocationEngine.currPos.Lon;
				}
				
				
				// Clearing the engine's earlier results makes the returned count and the indexes
				// passed to poiGetNthBranch refer only to this search.
				KwnEngine.engineInit();
				KwnEngine.poiClearBranches();
				
				// Coordinates go to the engine as integers scaled by 1e6, e.g. a longitude of
				// 121.5 becomes 121500000. The radius comes from the settings, and the other
				// arguments are fixed values.
				int PoiReternCount = KwnEngine.poiFindBranches(cateID, true,
				                                                   0,
				                                                   strPOIClassArr.get(mSelIndex),
				                                                   (int) (mPOILon2 * 1e6f),
				                                                   (int) (mPOILat2 * 1e6f),
				                                                   distance,
				                                                   250,
				                                                   0);
				KwnBranch[] nearPOIArray = new KwnBranch[PoiReternCount];
				if ( PoiReternCount > 0){
					for ( int j = 0; j < PoiReternCount; j++){
							nearPOIArray[j] = KwnEngine.poiGetNthBranch(j);
					}	
				}

				mSceneAroundList.setKwnNEARPOIArray(nearPOIArray);
				mSceneAroundList.setIcon(KwnEngine.getEngineBmp(strBmpNameArr.get(mSelIndex)));
				
				// Exactly one hit skips the list and opens the detail screen. Zero or several hits
				// go to the list, which shows its no-data messages when the array is empty.
				if(nearPOIArray.length==1)
				{
					mPOIInfo = new POIInfo() {
					{
							poiType = 4;
							poiTitle = activity.getResources().getString(R.string.info_poi_info);
							subBranch = mSubBranch + ">" + strSubArr.get(mSelIndex);
							poiDetailInfoType = 5;
					}};
					
					UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					
					mPOIInfo.poiIcon = KwnEngine.getEngineBmp(Integer.toString(nearPOIArray[0].category));
					// Prefixing "0" and taking four characters gives the subcategory code of a
					// five-digit category, e.g. 81601 gives "0816".
					String strSubCat = ((NaviKing) activity).getSubCategoryName(("0" + Integer.toString(nearPOIArray[0].category)).substring(0,4));
					if (strSubCat != null){
						mPOIInfo.subBranch = mSubBranch + ">" + strSubCat;	
					}						
					mPOIInfoControl.setKwnBranchData(nearPOIArray[0],mPOIInfo);
					
					SceneManager.setUIView(R.layout.info_poi_info);
				}
				
				else{
					// Marking the list for refresh makes it rebuild from the new results on its
					// next onEnter.
					mSceneAroundList.needRefresh();
					SceneManager.setUIView(R.layout.info_around_list);
				}	
			}
			
		});
		
	    
	}
	/**
	 * Rebuilds each character above 0x80 as three UTF-8 bytes. Its "Unicode" encoding starts with
	 * a two-byte byte-order mark, which the loop skips by starting at index 2. The remaining
	 * sixteen bits are split 4, 6 and 6 into the patterns 1110xxxx, 10xxxxxx and 10xxxxxx and then
	 * decoded. Other characters are copied unchanged.
	 */
	public static String gbToUtf8(String s) throws UnsupportedEncodingException{
		  StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < s.length(); i++) {
	  		String s1 = s.substring(i,i+1);
	  		if (s1.charAt(0) > 0x80) {
	   			byte[] bs = s1.getBytes("Unicode");
	   			String binaryString =""; 
	   			for (int ii = 2; ii < bs.length; ii += 2) {
	    			// the first byte
	    			String sss = getHexString(bs[ii + 1]);
	    			String s2 = getBinaryString(Integer.parseInt(sss, 16));
	    			binaryString += s2;
	    			// the second byte
	    			sss = getHexString(bs[ii]);
	    			s2 = getBinaryString(Integer.parseInt(sss, 16));
	    			binaryString += s2;
	   			}
	   			String b1 = "1110" + binaryString.substring(0, 4);
	   			String b2 = "10" + binaryString.substring(4, 10);
	   			String b3 = "10" + binaryString.substring(10, 16);
	   			byte[] bs2 = { Integer.valueOf(b1, 2).byteValue(),
	   					Integer.valueOf(b2, 2).byteValue(),
	   					Integer.valueOf(b3, 2).byteValue() };
	   			s1 = new String(bs2, "UTF-8");
	   			sb.append(s1);
	  		} else {
	  			sb.append(s1);
	  		}
	  }
	    return sb.toString();
	}
	
	public int getSelectedIndex() {
		return mSelIndex;
	}
	
	/**
	 * x is stored as the latitude and y as the longitude used when the around-POI setting is 1.
	 */
	public void setPOILocation(float x,float y) {
		mPOILat = x;
		mPOILon = y;
	}
	public void needRefresh() {
		needRefresh = true;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		boolean ret = false;
		switch (keyCode) {
		// Back is routed to the on-screen back button's handler only when that button is shown and
		// enabled, and the key is always reported as handled.
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				if (btnBack.isShown() && !btnBack.isDisabled()) 
				{
					OnClickListener onclickListener = btnBack
							.getOnClickListener();
					if (onclickListener != null)
						onclickListener.onClick(btnBack);
				}
			ret = true; 
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;

		}
		return ret;
	}

}
