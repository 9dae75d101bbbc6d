/*
 * Shows one day of a saved trip plan as a grid of place cards and sends taps on them to the place,
 * favorite, photo and navigation screens. onCreate reads the plan id and day index from the
 * arguments and loads the per-day place lists through TripManager. onViewCreated then finds the
 * GridView and binds a TripDetailAdapter to the list for the chosen day. Each card stores its
 * place code, coordinates and name as view tags, and the item, photo and navigate click handlers
 * read them back. PoiInfoLoadTask refreshes cached place details in the background and shares
 * finishedCount and startTimeMillis with the fragment, so the last task to finish redraws the
 * grid; onDestroy cancels the tasks held in poiLoadTasks.
 */
package com.tortafen.ui.trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.PhotoResult;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiBundle;
import com.tortafen.model.PoiDetail;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TargetPoint;
import com.tortafen.request.UkRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.ui.info.UIInfoFavSimpleInfo;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIPOIPhotoViewer;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;

public class TripDetailInfoFragment extends Fragment {

	TripDetailAdapter		adapter;
	/**
	 * Starts as the argument value; loadTripData may replace it with the local planId of a plan
	 * found by server id, and openPoiInfo passes on whichever value results.
	 */
	String 					planId = "";
	GridView 				gridView; 
	/**
	 * One list of places per trip day, indexed by tripDay; it stays null when no plan could be
	 * loaded.
	 */
	ArrayList<ArrayList<PoiInfo>> dayPois; 
	/**
	 * readArguments overwrites the -1 default, and Bundle.getInt yields 0 when the argument is
	 * absent.
	 */
	int tripDay = -1;

	/**
	 * Screen name sent with every action this fragment tracks.
	 */
	String 			pageName = "行程詳細內容頁行為";
	
	/**
	 * May be null, in which case naviClickListener does nothing.
	 */
	OnPoiNavigateListener	navigateListener;
	
	public interface OnPoiNavigateListener
	{
		void onNavigate(TargetPoint tp);
	}
	
	/**
	 * The system recreates fragments through the no-argument constructor, so after recreation
	 * navigateListener is null.
	 */
	public TripDetailInfoFragment() {
		this(null);
	}
	
	@SuppressLint("ValidFragment")
	public TripDetailInfoFragment(OnPoiNavigateListener listener) {
		navigateListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
		loadTripData();
	}
	
	void readArguments()
	{
		// Requires arguments to be set, since getArguments() is dereferenced directly.
		planId = getArguments().getString("trip_plan_id");
		tripDay = getArguments().getInt("trip_day");
	}
	
	private void loadTripData()
	{
		// First treats planId as a local plan id; if no days load, it looks the id up as a server
		// id and retries with that plan's local id.
		dayPois =  TripManager.loadSortedPois( getActivity(), planId);
		if( dayPois==null )
		{
			PlanSummary plan = TripManager.TripDataStore.getPlanByServerId(getActivity(), planId );
			// When neither lookup succeeds the activity finishes and dayPois stays null, which
			// setupGrid checks before building the adapter.
			if( plan==null )
				getActivity().finish();
			else 
			{
				dayPois =  TripManager.loadSortedPois( getActivity(), plan.planId);
				if( dayPois==null )
					getActivity().finish();
				else planId = plan.planId;
			}
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the root of trip_detail_info to be a LinearLayout.
		LinearLayout view =(LinearLayout)inflater.inflate(R.layout.trip_detail_info, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		setupGrid();
	}

	void initViews()
	{
		gridView = (GridView) getView().findViewById(R.id.gridView); 
	}
	
	/**
	 * Width is the full display width in portrait and a quarter of it in landscape, e.g. a 1920 px
	 * wide landscape screen gives 480. Height is that width times MAX_ROUTE_COUNT / PAGE_SIZE,
	 * computed in float and truncated.
	 */
	Point	computeImageSize()
	{
		Point p = AppUtils.getDisplaySize(getActivity() );
		int xPixel = p.x;
		// In landscape the picture takes a quarter of the screen width
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			xPixel = (int)(xPixel / 4.0f);
		int yPixel = (int)((float)xPixel * TripManager.MAX_ROUTE_COUNT / TripManager.PAGE_SIZE);

		p.x = xPixel;
		p.y = yPixel;
		return p;
	}
	
	void setupGrid()
	{
		// dayPois is null when no plan was found and the activity is finishing.
		if( dayPois==null )
			return;
		// The adapter gets the list for tripDay, and onItemClick reads dayPois.get(tripDay) again,
		// so grid positions index the same list in both places.
		adapter = new TripDetailAdapter( getActivity(), dayPois.get( tripDay), computeImageSize() );
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				((BaseActivity) getActivity()).trackAction(pageName, R.string.ga68_action_trip_click_poi);
				// The tracked label uses the tapped position plus one, e.g. position 0 is
				// formatted with "1".
				String day = Integer.toString(position + 1);
				String dayLable = String.format(getString(R.string.ga614_action_trip_click_day), day);
				((BaseActivity) getActivity()).trackActionText(pageName, dayLable);
                
                // The place code comes from the tag set in getView; a non-empty code opens the
                // place page, otherwise the entry opens as a simple favorite.
                Object ubCodeTag = view.getTag(R.id.tag_poi_ubcode);
                String ubCode = ubCodeTag != null ? ubCodeTag.toString() : null;
                PoiInfo poiInfo = dayPois.get(tripDay).get(position);
                
			    // Check if it should go to POI page or fav page.
                if (ubCode != null && ubCode.length() > 0)
                {
                    openPoiInfo(poiInfo, ubCode, tripDay, position);
                    return;
                }

                FavoriteItem favItem = new FavoriteItem( poiInfo );
                Intent intent = new Intent(getActivity(), UIInfoFavSimpleInfo.class);
                intent.putExtra("FavItmeN3", favItem);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
			}
		});
	}

    /**
     * Opens the place page by code when AppUtils.hasRouteResults reports results for it. Otherwise
     * it passes the plan id, day and order within the day, so the target screen can find the place
     * within this trip.
     */
    private void openPoiInfo(PoiInfo poi, String ubCode, int tripDay, int order)
    {
        if (AppUtils.hasRouteResults(ubCode))
            startActivity( BasePoiInfoActivity.IntentFactory.createNdbIntentByName(getActivity(), UIInfoPOIInfo.class, ubCode));
        else
        {
            Intent intent = new Intent(getActivity(), UIInfoPOIInfo.class);
            intent.putExtra("DataDisplayType", 3);
            intent.putExtra("trip_plan_id", planId);
            intent.putExtra("trip_day", tripDay);
            intent.putExtra("trip_poi_order_in_day", order);
            intent.putExtra("CallingName", getActivity().getClass().getName());
            startActivity(intent);
        }
    }
    
	/**
	 * Holds the child views of one card; getView fills a new holder for every card and stores it
	 * as the card's tag.
	 */
	static class DetailViewHolder
	{
		TextView titleView;                 //poi name 地標名稱
		RatingBar ratingBar;				//評論星星
		TextView commentView;				//評論數
		ImageView pictureView;				//picture  圖
		TextView memoView;					//memo 備註
		TextView addressView;				//address 地址
		TextView introView;					//intro poi簡介
		LinearLayout gotoLayout;			//內文 GOTO 
		ImageView couponView;				//優惠券
		TextView numberView;				//順序
		ImageView memoImageView;			//備註碎圖icon
	}
	
	
	/**
	 * Returns the detail parsed from the alternate place cache, or null when nothing is cached for
	 * ubCode; PoiInfoLoadTask compares fresh data against this.
	 */
	PoiDetail loadCachedDetail(Context context, String ubCode)
	{
		// read cache
		String jsonSource = NaviSettings.WebCachePoi.getWebCachePoiAlt(context, ubCode);
		if( jsonSource!=null )
			return new PoiDetail( jsonSource);
		return null;
	}
	
	/**
	 * Builds the cards for one day's places; pois is the same list object held in dayPois, so its
	 * positions match those the grid click handler uses.
	 */
	class TripDetailAdapter extends BaseAdapter
	{
		ArrayList<PoiInfo> pois;
		Activity	activity;
		LayoutInflater	inflater;
		Point	size;

		
		public TripDetailAdapter(Context context, ArrayList<PoiInfo> pois, Point size) {
			super();
			this.activity = (Activity)context;
			this.pois = pois;
			this.size = size;
		}

		@Override
		public int getCount() {
			return pois.size(); 
		}

		@Override
		public Object getItem(int position) {
			return pois.get( position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so callers must rely on position rather than id.
			return 0;
		}

		public boolean isCouponPoi(int position)
		{	
			return pois.get(position).cpType > 0;
		}
		
		/**
		 * cpType 1 and 2 both map to the same sticker, and any other value gives 0, in which case
		 * getView leaves the coupon view's background unchanged.
		 */
		public int getCouponIcon(int position)
		{	
            if (pois.get(position).cpType == 1)
            	return R.drawable.sticker_coupon;
            else if (pois.get(position).cpType == 2)
            	return R.drawable.sticker_coupon;
			return 0;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiInfo poi = pois.get( position );
			if( inflater==null)
				inflater = DeviceUtils.getLayoutInflater(getActivity()); 
			// A new card is inflated on every call and convertView is not reused, so each call
			// also starts a fresh image load.
			View view = inflater.inflate(R.layout.trip_detail_info_item, null);
			DetailViewHolder vh = new DetailViewHolder();
			vh.titleView = (TextView)view.findViewById(R.id.poi_title);
			vh.addressView = (TextView)view.findViewById(R.id.poi_address);
			vh.introView = (TextView)view.findViewById(R.id.poi_intro);
			vh.memoView = (TextView)view.findViewById(R.id.memo_describe);
			vh.gotoLayout = (LinearLayout)view.findViewById(R.id.right_content_goto);
			vh.couponView =(ImageView)view.findViewById(R.id.coupon);
			vh.pictureView = (ImageView)view.findViewById(R.id.poi_picture);
			vh.ratingBar = (RatingBar)view.findViewById(R.id.poi_ratingbar);
			vh.commentView = (TextView)view.findViewById(R.id.comment);
			vh.numberView = (TextView)view.findViewById(R.id.tv_poi_number);
			vh.memoImageView = (ImageView)view.findViewById(R.id.memo_image);

			view.setTag(vh);
			// Tagged so onItemClick can read the place code from the tapped card.
			view.setTag(R.id.tag_poi_ubcode, poi.ukCode);

			// The coupon visibility set here is overwritten further down, based on cpType.
			if (poi.ukCode == null || poi.ukCode.isEmpty())
			{
				vh.ratingBar.setVisibility(View.INVISIBLE);
				vh.couponView.setVisibility(View.INVISIBLE);
				vh.commentView.setVisibility(View.INVISIBLE);
			}

			//intro
			if(poi.intro != null && !poi.intro.isEmpty()) {
                vh.introView.setText(poi.intro);
			    vh.introView.setVisibility(View.VISIBLE);
			}

			// picture
			String YtourURL = poi.poiImage;

			// Sizes the picture from computeImageSize before the image load starts.
			vh.pictureView.getLayoutParams().height = size.y;
			vh.pictureView.getLayoutParams().width = size.x;
			ImageLoadTask task = new ImageLoadTask( getActivity(), vh.pictureView, YtourURL);
			task.execute();

			//內文
			DetailViewHolder holder = (DetailViewHolder) view.getTag();
			holder.titleView.setText(poi.poiName);
			holder.addressView.setText(poi.getAddress());
			
			// poi.memo must be non-null here.
			if (poi.memo.isEmpty() == false) {
				holder.memoView.setVisibility(View.VISIBLE);
				holder.memoView.setText(poi.memo);
				holder.memoImageView.setVisibility(View.VISIBLE);
			}
			
			//事件  idmage 
			holder.pictureView.setOnClickListener(photoClickListener);
			// photoClickListener opens the photo viewer only when this tag holds a non-empty code.
			holder.pictureView.setTag(R.id.tag_poi_ubcode, poi.ukCode);

			//1 加上coupon icon
			int couponIcon = getCouponIcon(position);
			//2-1 check coupon is display ?
			if(isCouponPoi(position))  holder.couponView.setVisibility(View.VISIBLE);
			else  holder.couponView.setVisibility(View.GONE);
			//2-2 check icon is display ?
			if(isCouponPoi(position) && couponIcon > 0){
				// Reached only for cpType 1 or 2, the only values with a nonzero icon; other
				// positive types show the coupon view with whatever background it already had.
				holder.couponView.setBackgroundResource(couponIcon);
			}

			//GOTO click
			holder.gotoLayout.setOnClickListener( naviClickListener);
			// Coordinates are stored as integers, which naviClickListener divides by one million.
			holder.gotoLayout.setTag(R.id.tag_poi_lat, poi.lat );
			holder.gotoLayout.setTag(R.id.tag_poi_lon, poi.lon );
			holder.gotoLayout.setTag(R.id.tag_poi_name, poi.poiName==null? "undifine": poi.poiName);
            
			//rating
			holder.ratingBar.setRating(poi.rating);
			
			//comments
			String tempCount = Integer.toString(poi.reviewsCount);
			String countString = String.format(activity.getString(R.string.ui_coupon_comment_count), tempCount);
			holder.commentView.setText(countString);
			
			//number
			holder.numberView.setText(String.valueOf(position + 1));
			
			// The cast requires the root of trip_detail_info_item to be a RelativeLayout.
			return (RelativeLayout) view;
		}
		
	}
	
	
	View.OnClickListener naviClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if( navigateListener!=null) {
				//行為
				((BaseActivity) getActivity()).trackAction(pageName, R.string.ga69_action_trip_click_navi);
				
				// The tags hold boxed ints; dividing by 1000000f turns, e.g., 25033000 into 25.033
				// for the TargetPoint.
				int lat = (Integer)v.getTag(R.id.tag_poi_lat );
				int lon = (Integer)v.getTag(R.id.tag_poi_lon );
				String	name = (String)v.getTag(R.id.tag_poi_name );
				TargetPoint tp = new TargetPoint(lat/1000000f, lon/1000000f, name );
				navigateListener.onNavigate(tp);
			}
		}
	};
	
	View.OnClickListener poiPageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), "OPEN POI PAGE", Toast.LENGTH_SHORT).show();
		}
	};
	
	View.OnClickListener photoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//行為
			((BaseActivity) getActivity()).trackAction(pageName, R.string.ga610_action_trip_click_poi_pic);
            Object ubCodeTag = view.getTag(R.id.tag_poi_ubcode);
            String ubCode = ubCodeTag != null ? ubCodeTag.toString() : null;
            if (ubCode != null && !ubCode.isEmpty())
            {
                loadCachedBundle(getActivity(), ubCode);
                openPhotoViewer(ubCode);
                
            }
		}
	};
	
    public void openPhotoViewer(String ubCode)
    {
        // Starts with a trip photo intent for the code and switches to an intent carrying the
        // cached photo list and its total count when the cached bundle has one.
        PoiBundle poiBundle = loadCachedBundle( getActivity(), ubCode);
        
        Intent intent = UIPOIPhotoViewer.newTripPhotoIntent( getActivity(), ubCode,
                0, 30, true);

        if (poiBundle != null && poiBundle.getPhotos() != null)
        {
            PhotoResult photoList = poiBundle.getPhotos();

            boolean photoValid = photoList != null && photoList.getPhotos() != null;
            if (photoValid)
            {
                ArrayList<PhotoResult.PhotoItem> photos = photoList.getPhotos();
                int totalCount = photoList.getMax();
                intent = UIPOIPhotoViewer.newPhotoIntent(getActivity(), photos, ubCode, totalCount, 0);
            }
        }
        getActivity().startActivity(intent);
    }
    
	
	//---------------------------------------------------------------------
	//				async task
	//---------------------------------------------------------------------
	
	ArrayList<PoiInfoLoadTask>	poiLoadTasks;
	/**
	 * Shared with PoiInfoLoadTask: finishedCount counts completed tasks across all of them, and
	 * the last task logs the time elapsed since startTimeMillis.
	 */
	long	startTimeMillis;
	int		finishedCount;
	
	/**
	 * fragment, poi and expectedCount must be assigned before execute(). onPreExecute reads the
	 * cached detail on the UI thread, doInBackground fetches a fresh one, and onPostExecute stores
	 * it when its key differs from the cached one.
	 */
	class PoiInfoLoadTask extends AsyncTask<String, String, PoiDetail> {
		TripDetailInfoFragment	fragment;
		int	expectedCount;
		PoiInfo poi;
		
		PoiDetail	detail;
		long		startTime;
		
	    @Override
	    protected PoiDetail doInBackground(String... indicators) {
	    	return loadDetail( indicators);
	    }

	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
	    	
			String tempUbCode = poi.ukCode;

	    	startTime = System.currentTimeMillis();
			
			// 1. 取快取ID
			detail = fragment.loadCachedDetail(fragment.getActivity(), tempUbCode);
	    }
	    
	    /**
	     * Returns null without sending a request when the place has no code.
	     */
	    protected PoiDetail loadDetail( String... indicators)
	    {
	    	String ubCode = poi.ukCode;
	    	PoiDetail newDetail = null;
	    	if( ubCode!=null && ubCode.length()>0)
	    	{
		    	UkRequest request = new UkRequest("", ubCode);
		    	newDetail = WebAgent.getPoiDetail(fragment.getActivity(), request );
	    	}
	    	return newDetail;
	    }

	    @Override
	    protected void onPostExecute(PoiDetail newDetail) {
	        super.onPostExecute(newDetail);

	        // When the fetched and cached keys differ the cache is rewritten; a null fetch result
	        // writes a null source.
	        if (PoiDetail.isKeyChanged(newDetail, detail))
	        {
		    	// store
	        	saveDetail( fragment.getActivity(), poi.ukCode, newDetail);
	        }
	        
	    	// Counts every completed task, so with expectedCount 5 the fifth completion refreshes
	    	// the grid once.
	    	fragment.finishedCount++;
	        if( expectedCount==fragment.finishedCount && fragment.adapter!=null )
	        {
	        	fragment.adapter.notifyDataSetChanged();
	        	DebugLog.logDebug("TripDetailInfoFragment", "last task end time :" + (System.currentTimeMillis() - fragment.startTimeMillis));
	        }
	    }
	    
	    public void saveDetail( Context context, String ubCode, PoiDetail detail) {
	    	String dataKey = detail!=null? detail.getJsonSource(): null;
	    	if( context!=null )
	    		NaviSettings.WebCachePoi.setWebCachePoiAlt(context, ubCode, dataKey );
	    }
	}

	/**
	 * Reads the main place cache, whereas loadCachedDetail reads the alternate one; returns null
	 * when nothing is cached.
	 */
	PoiBundle loadCachedBundle(Context context, String ubCode)
	{
		// read cache
		String jsonSource = NaviSettings.WebCachePoi.getWebCachePoi(context, ubCode);
		if( jsonSource!=null )
			return new PoiBundle( jsonSource);
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelPoiTasks();
	}
	
	/**
	 * cancel(true) also interrupts a task already running doInBackground, and a cancelled
	 * AsyncTask skips onPostExecute.
	 */
	void cancelPoiTasks()
	{
		if( poiLoadTasks!=null && poiLoadTasks.size()>0 )
		{
			for (int i = 0; i < poiLoadTasks.size(); i++) {
				PoiInfoLoadTask task = poiLoadTasks.get(i);
				task.cancel(true);
			}
		}
	}
	
}
