/*
 * Shows the theaters for a movie, built from a list of branch codes, and opens the selected
 * theater's POI info screen. Callers set the movie, its id and the codes. onEnter then looks up
 * each code in KwnEngine, measures its distance, sorts the results and fills the list, keeping the
 * looked-up branches in mKwnBranchArray and a tag-to-code map in UBCodeMap. Tapping a row pushes
 * the movie, the code and the branch into the UIFilmProgram and UIPOIInfo controllers before
 * switching to the POI screen.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.Movie;
import com.tortafen.model.POIInfo;
import com.tortafen.model.Theater;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UISelectTheater extends UIControl {
    private CompositeButton mBtnHome;
    private CompositeButton mBtnBack;
    private ListBox mListList;
    
    private String[] mUbCodes;
    /**
     * Branches found for the current codes, sorted in updateMovieList and read by row position in
     * the click handler. It is cleared in onEnter before each rebuild because updateMovieList only
     * appends to it.
     */
    private ArrayList<KwnBranch> mKwnBranchArray = new ArrayList<KwnBranch>();
    
    /**
     * A value of 0 makes onEnter skip the rebuild, so setMovieId must set a non-zero id for
     * mUbCodes to be read.
     */
    private int MovieId;
    private Movie mMovie;
    
    private boolean needRefresh;
    
    private ArrayList<ListItem> mArrayList;
    /**
     * Maps each row's tag to its branch code; a repeated tag keeps only the last code put.
     */
    private Map<Integer,String> UBCodeMap;
    private POIInfo mPOIInfo;
    
    @Override
	protected void init() {
		needRefresh = true;
		
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		mListList = (ListBox)view.findViewById(R.id.nearby_theater_list_list);
		mListList.initListData(new ArrayList<ListItem>());
		
		String title = activity.getResources().getString(R.string.theater_poi_title);
		String midPOIName = activity.getResources().getString(R.string.theater_type_film);
		// An anonymous subclass whose instance initializer fills the fixed POI fields once.
		// poiIcon is set later on each click, overwriting it on this same shared object.
		mPOIInfo = new POIInfo(){
			{
				poiType = 2;
				poiDetailInfoType = 3;
				poiTitle = title;
				subBranch = midPOIName;
			}
		};
		
		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		    	ListItem item = (ListItem)parent.getItemAtPosition(position);
		    	
		    	int poiID = item.getTag();
		    			    	
		    	UIFilmProgram control = (UIFilmProgram)SceneManager.getController(R.layout.info_film_program);
		    	UIPOIInfo poiCtl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
		    	
		    	// Picks the branch by the row's position, which relies on mKwnBranchArray and the
		    	// rows being in the same order after their separate sorts.
		    	KwnBranch kwnData = mKwnBranchArray.get(position);
		    			    	
		    	control.setTitle(mMovie.name);
		    	control.setUKCode(UBCodeMap.get(poiID));
		    	control.setMovieID(mMovie.id);
		    	control.setMovie(mMovie);
		    	
		    	poiCtl.setUKCode(UBCodeMap.get(poiID));    	
		    	mPOIInfo.poiIcon = KwnEngine.getEngineBmp(kwnData.getFullCategory());
		    	poiCtl.setMovie(mMovie, mMovie.id);
		    	poiCtl.setKwnBranchData(kwnData, mPOIInfo);
		    	
		    	SceneManager.setUIView(R.layout.info_poi_info);
        	}
        });
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

  @Override
  protected void loadSubViews() {
      // do nothing
  }

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Rebuilds at most once per needRefresh; later entries keep the existing rows.
		if (needRefresh) {
			if (MovieId != 0){
				mKwnBranchArray.clear();
				updateMovieList(mUbCodes);
			}
			
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

  @Override
  protected void unloadSubViews() {
      // do nothing
  }
	
	public void needRefresh() {
		needRefresh = true;
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
        public void onClick(View arg0) {
        	SceneManager.setUIView(R.layout.home);
        }
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() { 
		public void onClick(View arg0) {
			returnToPrevious();
		}
	};
	
	public int getMovieId() {
		return MovieId;
	}
	
	public void setMovieId(int movieId) {
		this.MovieId = movieId;
	}
	
	/**
	 * Only codes whose branch lookup returns non-null produce a row and an entry in
	 * mKwnBranchArray; other codes are dropped from both.
	 */
	private void updateMovieList(String[] UbKeys) {
		mArrayList = new ArrayList<ListItem>();
		UBCodeMap = new HashMap<Integer, String>();
		
		List<Theater> theaterList = new ArrayList<Theater>();
		
		for (String ubCode : UbKeys) {
			KwnBranch kwData = KwnEngine.GetPOIBranchByUbcode(ubCode);
			if (kwData != null) {
				double dist = 0.0;
				String area = KwnEngine.GetCityTownNameFromPosition(kwData.longitude, kwData.latitude);
				try
				{
					// Engine coordinates are stored in micro-degrees
					double longitude = ((double)kwData.longitude) / 1000000F;
					double latitude = ((double)kwData.latitude) / 1000000F;
					dist = Double.parseDouble(KwnEngine.getDistByXY(longitude, latitude, 0));
				}
				catch(Exception e) { e.printStackTrace(); }			
				if (kwData != null) {
					Theater theater = new Theater();
					theater.name = kwData.getFullName();
					theater.area = area;
					theater.distance = dist;
					
					// The distance is also written onto the branch before sorting.
					kwData.distance = dist;
					theater.ubcode = ubCode;
					theater.kind = kwData.getFullCategory();

					theaterList.add(theater);
				}
				mKwnBranchArray.add(kwData);
			}
		}
		
		Collections.sort(theaterList);
		Collections.sort(mKwnBranchArray);
		// The hint view is looked up on the activity rather than on this screen's view. It is
		// hidden while rows exist, and shown with the list hidden when no code resolved.
		TextView txtHint = (TextView) activity.findViewById(R.id.msg_body_text);
		txtHint.setVisibility(View.GONE);
		mListList.setVisibility(View.VISIBLE);
		if (theaterList != null && !theaterList.isEmpty()) {
			ListItem item;
			Bitmap listIcon;
			
			for (Theater theater : theaterList) {
				listIcon = KwnEngine.getEngineBmp(theater.kind);
				item = new ListItem(listIcon, theater.name, theater.area, String.valueOf(theater.distance), "公里");
				item.setTag(theater.id);
				UBCodeMap.put(theater.id, theater.ubcode);
				mArrayList.add(item);
		     }
			 
			mListList.refreshListData(mArrayList);
		}
		else {
			txtHint.setVisibility(View.VISIBLE);
			mListList.setVisibility(View.GONE);
		}
	}

	public Movie getMovie() {
		return mMovie;
	}
	
	public void setMovie(Movie movie) {
		mMovie = movie;
	}
	
	public void setUbCodes(String[] ubCodes) {
		mUbCodes = ubCodes;
	}
	
	 public boolean onKeyPressed(int keyCode, KeyEvent event) {
		 Log.i("NaviKing", this.toString() + ".onKeyPressed()" + ", keyCode = " + keyCode);
		 boolean result = true;
		 // Back acts like a tap on mBtnBack when that button is shown and enabled; the key is
		 // reported handled either way.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				 View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				 if (ClickListener != null) {
					 ClickListener.onClick(mBtnBack);
				 }
			 }
		 } else {
			 result = super.onKeyPressed(keyCode, event);
		 }
		 return result;
	 }
}
