/*
 * Shows a special POI's photos in a grid. On entry it takes the handle, id and data from
 * UISPOIIntro, builds the title from the POI name plus the sub-branch set through setSubBranch,
 * and probes the native engine to size the grid. A fresh adapter then decodes each photo lazily
 * when its cell is drawn and caches the bitmaps weakly. A scroll listener keeps a "first visible /
 * total" label current.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.WeakHashMap;

public class UISPOIPhoto extends UIControl {
	
	/**
	 * The probe loop is inclusive, so indexes 0 through 10 are checked.
	 */
	private static final int MAX_PHOTO_COUNT = 10;
	private int mPOIHandle;
	private int mPOIId;
	private SPOIData mSPOIData;
	/**
	 * Set by UISPOIIntro before the switch; onEnter uses it for the title instead of
	 * mSPOIData.SubBranch.
	 */
	private String subBranch;
	private CompositeButton btnPageUp;
	private CompositeButton btnPageDown;
	private GridView gridView;
	private UISPOIIntro mControl;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	private int mCurrFirstVisibleIndex = 0;
	private TextView tvTitle;
	private TextView tvIndexCount;

	@Override
	protected void init() {
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		tvTitle = (TextView) view.findViewById(R.id.info_label_name);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		
		tvIndexCount = (TextView) view.findViewById(R.id.info_spoi_photo_index_count);
		gridView = (GridView) view.findViewById(R.id.info_spoi_photo_gridview); 
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			    // Shows the first visible position one-based, e.g. position 0 of 5 cells gives
			    // "1/5".
			    if ( tvIndexCount != null )
			    	tvIndexCount.setText( String.valueOf(firstVisibleItem+1) + "/" + totalItemCount );
			}
			
		});

	}
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
        mControl = (UISPOIIntro) SceneManager.getController(R.layout.info_spoi_intro);
        mPOIHandle = mControl.getPOIHandle();
        mPOIId = mControl.getPOIId();
        mSPOIData = mControl.getSPOIData();
        
        if ( tvTitle != null ) {
        	String title = mSPOIData.Name;
        	if (subBranch!=null && !subBranch.equals(""))
        	{
        		title = title + "(" + subBranch + ")";
        	}
        	tvTitle.setText(title);
        }
        
        // count the photos by probing indexes 0 to MAX_PHOTO_COUNT
        int count = getCount();
        // A new adapter on every entry means the bitmap cache starts empty on each visit.
        gridView.setAdapter(new MyGridViewAdapter(activity, count)); 
        
        // scroll to top
        gridView.scrollTo(0, 0);
	}
	
	/**
	 * Returns one past the highest index with a non-zero length, not the number of such indexes;
	 * lengths above zero at 0, 1 and 3 give 4, and cell 2 is then drawn with no image.
	 */
	public int getCount() {
        int count = 0;
        for ( int i=0; i <= MAX_PHOTO_COUNT; i++ ) {
        	int photoLen = SPOINtvEngine.GetSPOIPhotoInfoById(mPOIHandle, mPOIId, i);
        	if ( photoLen > 0 )
        		count = i+1;
        }
        return count;
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}

	private class MyGridViewAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * Per-position bitmap cache; a stored null reads back like a miss, so a failed position is
		 * decoded again on the next getView.
		 */
		private WeakHashMap<Integer, Bitmap> mWeakArray;
		private int mCount;
		
		public MyGridViewAdapter(Context context, int count)
		{
			mContext = context;
			mCount = count;
			mWeakArray = new WeakHashMap<Integer, Bitmap>();
		}

		/**
		 * Returning false for every position makes the cells neither clickable nor selectable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView imageView;
			// A recycled cell is reused as is; its image and size are overwritten below.
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}
			
			Bitmap bmp = mWeakArray.get(position);
			if ( bmp == null ) {
				bmp = getFromSPOIEngine(position);
				mWeakArray.put(position, bmp);
			}

			if ( bmp != null ) {
		    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    	// The cell is sized from the grid's current width and height, so cells made before
		    	// layout get -1 sizes.
		    	AbsListView.LayoutParams layoutParams = ZoomImageSize(bmp, parent.getWidth(), parent.getHeight());
		    	imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(bmp);
			} else {
				imageView.setImageDrawable(null);
			}
			return imageView;
		}

		/**
		 * Looks up the byte length for this index, then reads that many bytes and decodes them;
		 * returns null when the length is zero or decoding runs out of memory.
		 */
		Bitmap getFromSPOIEngine(int photoIndex) {
			
			Bitmap bm = null;
			int photoLen = SPOINtvEngine.GetSPOIPhotoInfoById(mPOIHandle, mPOIId, photoIndex);
			if ( photoLen > 0 )
			{
    			try {
    				byte[] bs = SPOINtvEngine.ReadPhotoData(mPOIHandle, photoLen);
    	    			bm = BitmapFactory.decodeByteArray(bs, 0, photoLen);
    			} catch ( OutOfMemoryError e ) {
    				e.printStackTrace();
    			}
			}
			
			return bm;
		}

		// Portrait parent: fit 90% of its width; otherwise fit its full height.
		// Keeps the bitmap's aspect ratio; -1 when the parent has no size yet.
        private AbsListView.LayoutParams ZoomImageSize(Bitmap bmp, int ParentWidth, int ParentHeight)
        {
            // With a 600x1000 parent, a 400x300 bitmap becomes 540x405; with a 1000x600 parent it
            // becomes 800x600. -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
            int x = -1, y = -1;
            if (ParentWidth != 0 && ParentHeight != 0)
            {
         	   if (ParentWidth < ParentHeight)
         	   {	// w<h
                	x = ParentWidth * 90 / 100;
                	y = (x * bmp.getHeight()) / bmp.getWidth();
         	   }
         	   else
         	   {
                	y = ParentHeight;
                	x = (y * bmp.getWidth()) / bmp.getHeight();
         	   }
            }
            return new AbsListView.LayoutParams(x, y);
        }
	}

	/**
	 * Must be called before the photo page enters, since onEnter reads it only then.
	 */
	public void setSubBranch(String b) {
		subBranch = b;
	}

}
