/*
 * Shows a scrollable list of ListItem rows inside an absolute layout, with an optional
 * "current/total" counter TextView looked up in the hosting Activity. The two-argument constructor
 * reads styling from XML attributes into fields. initListData, initCheckListData or
 * initContactsData must then create or reuse the inner ListView, add a divider footer and attach
 * an adapter; the refresh, selection and click methods all use that ListView afterwards.
 * ListBoxAdapter and ContactsAdapter hand inflated rows to InflateListBoxFromXML, which styles
 * them from the fields, while CheckListBoxAdapter builds its rows in code using the ID_ constants.
 * Scroll listeners store the first visible position, visible count and total, and the paging and
 * position methods read those stored values back.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;

import java.util.ArrayList;

public class ListBox extends AbsoluteLayout {

	/**
	 * Fixed view ids given to the children that CheckListBoxAdapter creates in code, so that a
	 * recycled row can find each child again with findViewById.
	 */
	public static final int ID_ITEM			= 0x7fff0000;
	public static final int ID_IMG_BG		= 0x7fff0001;
	public static final int ID_IMG_ICON		= 0x7fff0002;
	public static final int ID_TXT_1		= 0x7fff0004;
	public static final int ID_TXT_2		= 0x7fff0005;
	public static final int ID_TXT_3		= 0x7fff0006;
	public static final int ID_TXT_4		= 0x7fff0007;
	public static final int ID_SEPARATOR	= 0x7fff0008;
	public static final int ID_IMG_ICON_2	= 0x7fff000a;
	public static final int ID_IMG_ICON_3	= 0x7fff000b;
	public static final int ID_IMG_ICON_4	= 0x7fff000d;
	public static final int ID_TXT_5		= 0x7fff000c;
	public static final int ID_TOP_SEPARATOR= 0x7fff000e;
	
	public static final int ID_VERT_LINE	= 0x7fff0009;
	
	protected Context mCtx;
    
    protected TextView mIndexCount;
    
    /**
     * Resource id, read from the first ListBox attribute, of a TextView in the hosting Activity
     * that shows the counter; with the -1 default, findViewById returns null and no counter is
     * kept.
     */
    protected int mIndexCountEmbeddedViewId;
        
    // WC stands for wrap content, FP for fill parent
	final int WC = LayoutParams.WRAP_CONTENT;
	final int FP = LayoutParams.FILL_PARENT;
	
	/**
	 * Created by the init methods; every method that calls into it needs one of them to have run
	 * first.
	 */
	protected ListView mList;

	private ListBoxAdapter mListAdapter;
	private ContactsAdapter mContactsAdapter;
	/**
	 * Set by initCheckListData and not cleared in this class; while it is true, ListBoxAdapter
	 * replaces each item's icons with checkbox drawables before binding.
	 */
	private boolean mUseCheckBox = false;

	private int mCurrSelIndex = 0;			// Indicating the current selection
	protected int mCurrFirstVisibleIndex = 0;// Indicating the first item index of current visible screen
	protected int mVisibleItemCount = 0;	// Indicating # of items shown in current view
	protected int mTotalItemCount = 0;		// Indicating # of items
	
    /**
     * The resource ids below use -1 to mean "not set", and each user checks for -1 before loading
     * a drawable.
     */
    protected int  mBackgroundNormalID = -1;
    protected int  mBackgroundHighlightID = -1;
    protected int  mDividerID = -1;
    protected int  mDividerOffsetX = 0;
    protected int  mDividerOffsetY = 0;
    protected boolean mHeaderDividerEnable = false;
    protected boolean mFooterDividerEnable = false;
    protected boolean mShowVertLineEnable = true;
    protected boolean mDisableTouch = false;
    protected boolean mSelectionHighlightEnable = false;
    protected int	  mSelectionHighlightResID = -1;
    /**
     * Row position drawn with the selection highlight; -1 means none, and it matters only while
     * mSelectionHighlightEnable is true.
     */
    protected int     mHighlightPos = -1;
    /**
     * Vertical padding for each inflated row; zero means mOutterPaddingValue is used on all four
     * sides instead.
     */
    private int mItemPaddingValue = 0;
    private int mItemHeight = 0;	// height of a single item
    
    private final String TAG = "ListBox";
    
    // for Icon_main
    protected int mIconNormal = -1;
    protected int mIconHighlight = -1;
    protected int mIconOffsetX = 0;
    protected int mIconOffsetY = 0;
    /**
     * When true, rows that don't ask to hide their icon make it GONE instead of keeping its space.
     */
    protected boolean mIconSetViewGone = false;
    
    // for Icon_2
    protected int mIcon2OffsetX = 0;
    protected int mIcon2OffsetY = 0;
    
    // for Icon_3
    protected int mIcon3OffsetX = 0;
    protected int mIcon3OffsetY = 0;
    
    // for Text1
    protected int mText1Size = 20;
    protected int mText1ColorNormal = Color.WHITE;	//#FFFFFF
    protected int mText1ColorHighlight = Color.BLACK;//#FF000000
    protected int mText1Width = LayoutParams.WRAP_CONTENT;
    /**
     * Copy of the width read from the attributes; the two-line paths reset mText1Width to this
     * value.
     */
    protected int mText1WidthDefault = LayoutParams.WRAP_CONTENT;
    protected int mText1Height = LayoutParams.WRAP_CONTENT;
    protected int mText1OffsetX = 0;
    protected int mText1OffsetY = 0;
    /**
     * When true, text1 may wrap to two lines; it is applied only to newly created rows.
     */
    protected boolean mText1MaxLine = false;
    
    // for Text2
    private int mText2Size = 20;
    private int mText2ColorNormal = Color.GRAY;
    private int mText2ColorHighlight = Color.WHITE;//#FFFFFF
    private int mText2Width = WC;
    private int mText2Height = WC;
    private int mText2OffsetX = 0;
    private int mText2OffsetY = 0;
    
    // for Distance
    private int mText3Size = 20;
    private int mText3ColorNormal = Color.CYAN;//#FF00FFFF
    private int mText3ColorHighlight = Color.WHITE;//#FFFFFF
    private int mText3Width = WC;
    private int mText3Height = WC;
    private int mText3OffsetX = 0;
    private int mText3OffsetY = 0;
    
    // for Unit (m/km)
    private int mText4Size = 20;
    private int mText4ColorNormal = Color.WHITE;	//#FFFFFF
    private int mText4ColorHighlight = Color.GRAY;
    private int mText4Width = WC;
    private int mText4Height = WC;
    private int mText4OffsetX = 0;
    private int mText4OffsetY = 0;
    
    /**
     * The disabled and already-read colours take priority over the normal and pressed colours of
     * every text.
     */
    private int mTextColorDisable = Color.LTGRAY;//#FFCCCCCC
    private int mTextColorHasRead = Color.GRAY;
    
    // for Outer Text
    private int mText5Size = 20;
    private int mText5ColorNormal = Color.GRAY;
    private int mText5ColorHighlight = Color.WHITE;//#FFFFFF
    
    /**
     * Single divider image that addFooterLine uses as the list footer.
     */
    private ImageView mDivView;
    NinePatchDrawable nineSelecDrawable;
    private Drawable divDrawable;
    /**
     * Right padding kept free on text1 for text3 and shared by all rows: reset to 0 when a new row
     * with text1 is built, and computed again only while it is 0.
     */
    private int tv1_PaddingRight = 0;
    
    /**
     * Static, so each ListBox constructor overwrites these two values for every instance.
     */
    static int mDividerHeight = 0;
    static int mOutterPaddingValue =0;

	/**
	 * Only initialises the superclass; mCtx, the divider view and the attribute values are set up
	 * by the two-argument constructor, which the layout inflater calls.
	 */
	public ListBox(Context context) {
        super(context);
    }
    
    /**
     * Reads the styled attributes into fields, loads the divider and padding dimensions, and in
     * the layout editor fills the list with sample rows so the preview has something to draw.
     */
    public ListBox(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	mCtx = context;
    	
    	// Read the custom attributes of the list box.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListBox);
        // mDivView is null on every fresh instance, so each ListBox creates its own footer divider
        // image here.
        if ( mDivView == null ){
    		mDivView = new ImageView(mCtx);
        }
        // Resource lookups are skipped in the layout editor; there the divider view gets no image
        // and the static sizes fall back to 3 and 5 pixels.
        if(!isInEditMode()){
        	divDrawable = mCtx.getResources().getDrawable(com.tortafen.R.drawable.line_div);
        	mDivView.setImageDrawable(divDrawable);
	        
        }
        
        if(!isInEditMode()){
        	mDividerHeight = mCtx.getResources().getDimensionPixelSize(com.tortafen.R.dimen.new_listbox_divid_height);
        	mOutterPaddingValue = mCtx.getResources().getDimensionPixelSize(com.tortafen.R.dimen.new_listbox_outter_padding_value);
        }else{
        	mDividerHeight = 3;
        	mOutterPaddingValue = 5;
        }
        // Attributes are read by their index in the ListBox styleable array; a missing attribute
        // yields -1, 0, false or the field's usual default.
        mIndexCountEmbeddedViewId = a.getResourceId(0, -1);
        mBackgroundNormalID = a.getResourceId(12, -1);
        mBackgroundHighlightID = a.getResourceId(13, -1);
        mDividerID  = a.getResourceId(3, -1);
        mDividerOffsetX = a.getDimensionPixelSize(4, 0);
        mDividerOffsetY = a.getDimensionPixelSize(5, 0);
        mHeaderDividerEnable = a.getBoolean(6, false);
        mFooterDividerEnable = a.getBoolean(7, false);
        mItemPaddingValue = a.getDimensionPixelSize(8, 0);
        mShowVertLineEnable = a.getBoolean(9, true);
        mDisableTouch = a.getBoolean(2, false);
        mSelectionHighlightEnable = a.getBoolean(10, false);
        mSelectionHighlightResID = a.getResourceId(11, -1);
        mIconNormal = a.getResourceId(15, -1);
        mIconHighlight = a.getResourceId(16, -1);
        mIconOffsetX = a.getDimensionPixelSize(18, 0);
        mIconOffsetY = a.getDimensionPixelSize(19, 0);
        mIconSetViewGone = a.getBoolean(20, false);
        mText1Size = a.getDimensionPixelSize(21, 20);
        // Colours are read as plain integers, and the reads are skipped in the editor, so the
        // preview keeps the field defaults.
        if(!isInEditMode()){
        	mText1ColorNormal = a.getInteger(22, Color.WHITE);
            mText1ColorHighlight = a.getInteger(23, Color.BLACK);
        }
        mText1Width = a.getDimensionPixelSize(25, LayoutParams.WRAP_CONTENT);
        mText1WidthDefault = mText1Width;
        mText1Height = a.getDimensionPixelSize(26, LayoutParams.WRAP_CONTENT);
        mText1OffsetX = a.getDimensionPixelSize(27, 0);
        mText1OffsetY = a.getDimensionPixelSize(28, 0);
        mText1MaxLine = a.getBoolean(29, false);
        
        mText2Size = a.getDimensionPixelSize(30, 20);
        if(!isInEditMode()){
        	mText2ColorNormal = a.getInteger(31, Color.GRAY);
            mText2ColorHighlight = a.getInteger(32, Color.WHITE);
        }
        mText2Width = a.getDimensionPixelSize(34, WC);
        mText2Height = a.getDimensionPixelSize(35, WC);
        mText2OffsetX = a.getDimensionPixelSize(36, 0);
        mText2OffsetY = a.getDimensionPixelSize(37, 0);
        
        mText3Size = a.getDimensionPixelSize(38, 20);
        if(!isInEditMode()){
        	mText3ColorNormal = a.getInteger(39, Color.BLUE);
        	mText3ColorHighlight = a.getInteger(40, Color.WHITE);
        }
        mText3Width = a.getDimensionPixelSize(42, WC);
        mText3Height = a.getDimensionPixelSize(43, WC);
        mText3OffsetX = a.getDimensionPixelSize(44, 0);
        mText3OffsetY = a.getDimensionPixelSize(45, 0);
        
        mText4Size = a.getDimensionPixelSize(46, 20);
        if(!isInEditMode()){
        	mText4ColorNormal = a.getInteger(47, Color.GRAY);
            mText4ColorHighlight = a.getInteger(48, Color.BLACK);
        }
        mText4Height = a.getDimensionPixelSize(51, WC);
        mText4OffsetX = a.getDimensionPixelSize(52, 0);
        mText4OffsetY = a.getDimensionPixelSize(53, 0);
        
        // Outer text
        mText5Size = a.getDimensionPixelSize(54, 20);
        if(!isInEditMode()){
        	mText5ColorNormal = a.getInteger(55, Color.GRAY);
            mText5ColorHighlight = a.getInteger(56, Color.BLACK);
        }
        
        // Editor preview: builds 21 sample rows (0 to TEST_COUNT inclusive) and runs them through
        // the normal initListData path.
        if(isInEditMode())
        {
        	final int TEST_COUNT = 20;
        	ArrayList<ListItem> array = new ArrayList<ListItem>();
        	for (int i = 0; i <= TEST_COUNT; i++)
        	{
	    		ListItem listItem = new ListItem(com.tortafen.R.drawable.icon_small_around04_off, ":" + i + "TextBox1TextBox1TextBox1TextBox1", 
	    				"TextBox2TextBox2TextBox2TextBox2TextBox2TextBox2TextBox2TextBox2", 
	    				"TextBox3TextBox3TextBox3TextBox3",
	    				 "TextBox4TextBox4TextBox4TextBox4");
	    		array.add(listItem);
        	}
        	initListData(array);
        }
        // Recycling has to come last, because every read above goes through the TypedArray.
        a.recycle();
    }
    /**
     * Adds mDivView as the list footer and sets the list divider to the same drawable; the
     * footer-count check stops repeated calls from stacking footers.
     */
    public void addFooterLine() {
		if (mList.getFooterViewsCount() <= 0) {
			
			mList.setFooterDividersEnabled(true);
			mList.setDivider(divDrawable);
			mList.setDividerHeight(mDividerHeight);
			mList.addFooterView(mDivView);
		}		
		
	}
   /**
    * Creates or reuses the adapter and the inner ListView, styles the list, attaches it to this
    * layout once, and installs the scroll listener that feeds the position fields and the counter.
    */
   public void initListData(ArrayList<ListItem> array)
   {
	   // On later calls the existing adapter just takes the new array; the setAdapter call below
	   // then makes the list reload it.
	   if (mListAdapter == null)
		   mListAdapter = new ListBoxAdapter(mCtx, array);
	   else
		   mListAdapter.setArray(array);
	
		// The first call builds a ListView and adds it to this layout. Later calls reuse it.
		if (mList == null)
			mList = new ListView(mCtx);
		// The footer is added before setAdapter, which older platform versions require for
		// addFooterView.
		addFooterLine();
		mList.setAdapter(mListAdapter);
	    // A transparent background and cache hint let the rows draw over whatever is behind the
	    // ListBox.
	    mList.setBackgroundColor(0x00000000);
	    
		mList.setCacheColorHint(0x00000000);
		mList.setVerticalFadingEdgeEnabled(false);
		mList.setHeaderDividersEnabled(false);
		// A transparent selector hides the list's own press highlight, so each row shows its
		// pressed state through its own StateListDrawable background.
		PaintDrawable selectPaint = new PaintDrawable(Color.TRANSPARENT);
		mList.setSelector(selectPaint);
		// Scrolls back to the first row each time data is loaded.
		mList.setSelectionFromTop(0, 0);
		
		if (mList.getParent() == null)
			this.addView(mList);
		// The counter lookup casts mCtx to Activity, so it needs an Activity context, and it runs
		// only outside the editor.
		if(!isInEditMode()){
			this.mIndexCount = (TextView) ((Activity) mCtx).findViewById(mIndexCountEmbeddedViewId);
			// The footer is subtracted from the total: 5 items plus the footer give getCount() 6
			// and a counter of "1/5".
			updateListIndex(mIndexCount, 1, mList.getCount() - mList.getFooterViewsCount());
			if (mIndexCount != null) {
				mIndexCount.invalidate(); // Let layout resize by its content
			}

			// Two listener variants: the first also updates the counter; both record the scroll
			// position fields and pass events on to mScrollListener when one is set.
			if(mIndexCount != null)
			    mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			    	@Override
			    	public void onScrollStateChanged(AbsListView view, int scrollState) {
			    		if (scrollState == SCROLL_STATE_IDLE) {
			    			Log.i("listbox", "scrollState == SCROLL_STATE_IDLE");
			    		}
			    		if (mScrollListener != null) {
			    			mScrollListener.onScrollStateChanged(view, scrollState);
			    		}
			    	}
			    	
			    	@Override
			    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    		// True when the first visible row or the row total changed since the last
			    		// callback, so the counter text is rewritten only on a real change and not
			    		// on every onScroll call.
			    		boolean bForceUpdate = !((mCurrFirstVisibleIndex == firstVisibleItem) && (mTotalItemCount == totalItemCount));
			    		mCurrFirstVisibleIndex	= firstVisibleItem;
			    		mVisibleItemCount		= visibleItemCount;
			    		mTotalItemCount			= totalItemCount;
			    		
			    		// Update the index only when the first visible item or the total count changed
			    		if (bForceUpdate)
			    			updateListIndex(mIndexCount, firstVisibleItem + 1, totalItemCount - 1);	// Ignore the last one
			    		
			    		if (mScrollListener != null) {
			    			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			    		}
			    	}
			    });
			else
			    mList.setOnScrollListener(new AbsListView.OnScrollListener() {
	
			    	@Override
			    	public void onScrollStateChanged(AbsListView view, int scrollState) {
			    		if (mScrollListener != null)
							mScrollListener.onScrollStateChanged(view, scrollState);
			    	}
			    	
			    	@Override
			    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    		// The same bookkeeping without a counter, so getCurrentPosition,
			    		// getVisibleItemCount and the paging methods still work.
			    		mCurrFirstVisibleIndex	= firstVisibleItem;
			    		mVisibleItemCount		= visibleItemCount;
			    		mTotalItemCount			= totalItemCount;
			    		
			    		if (mScrollListener != null)
			    			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			    	}
			    });
		}
	}
   
   /**
    * Extra listener set by callers; the inner listeners read it at event time, so it may be set
    * before or after the init call.
    */
   protected AbsListView.OnScrollListener mScrollListener;
   public void setOnScrollListener(AbsListView.OnScrollListener l)
   {
	   mScrollListener = l;
   }
   
   /**
    * Builds a fresh ListView around a ContactsAdapter for the cursor and adds it to this layout;
    * its scroll listener only updates the counter, so the position fields and mScrollListener
    * receive no contact scroll events.
    */
   public void initContactsData(Cursor cursor)
   {
	   mContactsAdapter = new ContactsAdapter(mCtx, cursor);
	  
	    mList = new ListView(mCtx);
	    addFooterLine();
		mList.setAdapter(mContactsAdapter);
		mList.setBackgroundColor(0x00000000);
		mList.setCacheColorHint(0x00000000);
		mList.setVerticalFadingEdgeEnabled(false);
		mList.setHeaderDividersEnabled(false);
		this.addView(mList);
		
		// Get the index TextView embedded in the target layout
		this.mIndexCount = (TextView) ((Activity) mCtx).findViewById(mIndexCountEmbeddedViewId);
		
		if(mIndexCount != null)
		    mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			    	@Override
			    	public void onScrollStateChanged(AbsListView view, int scrollState) {
			    	}
			    	
			    	@Override
			    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    		// totalItemCount - 1 leaves the footer out of the total that is shown.
			    		updateListIndex(mIndexCount, firstVisibleItem + 1, totalItemCount - 1);
			    	}
			    });
	  
   }
   
   
   
   /**
    * Turns on checkbox icons for ListBoxAdapter, then loads the array through the normal
    * initListData path.
    */
   public void initCheckListData(ArrayList<ListItem> array)
   {
	    // Active the checkbox function.
	    mUseCheckBox = true;
	    this.initListData(array);
   }
   
  
   
   /* Computes the offsets of icon 2 and icon 3 from the height of
    * the normal background image.
    */
   public void AddExtraIcons(int icon2W, int icon2H, int icon3W, int icon3H)
   {
	   BitmapFactory.Options bmOpt;
	   if(NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT) {
		   bmOpt = newBitmapOption.getDecodeBitmapOption();
	   }else {
		   bmOpt = new BitmapFactory.Options();
	   }
	   
	   
	   // mBackgroundNormalID must name a bitmap resource; only its height is used below.
	   Bitmap BG = NaviKingUtils.readBitmap(mCtx.getResources(),
	   		mBackgroundNormalID, 
            bmOpt);
	   // Icon 2 sits 3 pixels left of text3 and is centred vertically on the background; icon 3
	   // sits 2 pixels left of icon 2 and is centred in the lower half. With a 60-pixel
	   // background, mText3OffsetX 200, icon2H 20, icon3W 24 and icon3H 16, icon 2 lands at (197,
	   // 20) and icon 3 at (171, 30 + 7 = 37).
	   mIcon2OffsetX = mText3OffsetX - 3;
	   mIcon2OffsetY = ((BG.getHeight() - icon2H) >> 1);
	   mIcon3OffsetX = mIcon2OffsetX - 2 - icon3W;
	   mIcon3OffsetY = (BG.getHeight() >> 1) + (((BG.getHeight() >> 1) - icon3H) >> 1);
   }
   
   /**
    * Puts a new array into the adapter and sets the adapter again so the list rebuilds its rows;
    * mList must already exist from one of the init methods.
    */
   public void refreshListData(ArrayList<ListItem> array)
   {
		if (mListAdapter == null)
			mListAdapter = new ListBoxAdapter(mCtx, array);
		
		mListAdapter.setArray(array);
		mList.setAdapter(mListAdapter);
		// The stored first position is read back from the list after the adapter is set again,
		// rather than kept from before.
		mCurrFirstVisibleIndex = mList.getFirstVisiblePosition();
		// The counter restarts at 1, with the footer left out of the total.
		updateListIndex(mIndexCount, 1, mList.getCount() - mList.getFooterViewsCount());
   }
   
   
   /* Update the index textview, or blank it when the list is empty. */
   private void updateListIndex(TextView _mIndexCount, final int _mCurrentIndex, final int _mTotalIndex) {
   		if (_mIndexCount != null) {
   			// With no rows, the counter is also squeezed to 1 pixel wide; otherwise it reads, for
   			// example, "4/12".
   			if (mList.getCount() == 0) {
   				_mIndexCount.setText("");
   				_mIndexCount.setWidth(1);
   				_mIndexCount.setMaxWidth(1);
   				} else {
   				_mIndexCount.setText(_mCurrentIndex + "/" + _mTotalIndex);
   			}
   		}
	}
   
   /**
    * Reaches only ListBoxAdapter; contacts data is replaced through refreshContactsData.
    */
   public void notifyDataSetChanged()
   {
	   if (mListAdapter != null)
		   mListAdapter.notifyDataSetChanged();
   }
   
   /**
    * Wraps the new cursor in a new ContactsAdapter and sets it on the existing list, so an init
    * method must have created mList.
    */
   public void refreshContactsData(Cursor cursor)
   {
	    mContactsAdapter = new ContactsAdapter(mCtx, cursor);
		mList.setAdapter(mContactsAdapter);
   }

   /**
    * Like refreshListData, but the counter and the stored first position are left unchanged.
    */
   public void refreshCheckListData(ArrayList<ListItem> array)
   {
		if (mListAdapter == null)
			mListAdapter = new ListBoxAdapter(mCtx, array);
		
		mListAdapter.setArray(array);
		
		mList.setAdapter(mListAdapter);
   }
 
   
   /**
    * Delegates to the inner list, so it must be called after an init method.
    */
   public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
   {
		mList.setOnItemClickListener(onItemClickListener);
   }
   
   public void setSelection(int position)
   {
	   mList.setSelection(position);
   }
   
   /**
    * Affects only rows created after the call, because InflateListBoxFromXML applies line settings
    * to new views only.
    */
   public void setText1MaxLine2(boolean bMaxLine) {
	   this.mText1MaxLine = bMaxLine;
   }
   
   /**
    * These getters return the values stored by the scroll listener, not live list state, and are 0
    * until the first onScroll callback.
    */
   public int getCurrentPosition() {
   		return mCurrFirstVisibleIndex;
   }
   
   public int getVisibleItemCount() {
   		return mVisibleItemCount;
   }
   
   public int getTotalItemCount() {
   		return mTotalItemCount;
   }
   
   /**
    * Puts the given row at the top edge of the list with no pixel offset.
    */
   public void setFirstVisiblePos(int position){
	   
	   mList.setSelectionFromTop(position, 0);
   }
   
   public void setToCurrentPosition() {
   		setToCurrentPosition(mCurrFirstVisibleIndex);
   }
   
   public void setToCurrentPosition(int _currentIndex) {
   		mList.setSelectionFromTop(_currentIndex, 0);
   }
   
   
   /**
    * Takes effect as rows are created or refreshed; rows that are already bound keep their old
    * background until then.
    */
   public void setHighlightPos(int position)
   {
	   this.mHighlightPos = position;
   }
   
   /**
    * Moves back one page from the stored first position, clamped at 0: with first visible 10 and a
    * page of 6 the list jumps to row 4; with first visible 3 it jumps to row 0.
    */
   public void scrollToPreviousPage()
   {
	   int pageHeight = getPageHeight();
	   int newIndex = mCurrFirstVisibleIndex - pageHeight;
	   
	   if (newIndex < 0)
		   newIndex = 0;
	   
	   this.setToCurrentPosition(newIndex);
   }
   
   /**
    * Moves forward one page, but no further than getCount() minus a page so that the last page
    * stays full: with 20 rows (footer included), a page of 6 and first visible 10, the target 16
    * is clamped to 14.
    */
   public void scrollToNextPage()
   {
	   int pageHeight = getPageHeight();
	   int newIndex = mCurrFirstVisibleIndex + pageHeight;
	   
	   if (newIndex > (mList.getCount() - pageHeight))
		   newIndex = mList.getCount() - pageHeight;
	   
	   this.setToCurrentPosition(newIndex);
   }
   
   private int getPageHeight()
   {
	   // Rows per page is the list height divided by the last measured row height, for example 480
	   // / 80 = 6; until a row has been measured it falls back to the visible count stored by the
	   // scroll listener.
	   return (mItemHeight == 0) ? mVisibleItemCount : (mList.getHeight() / mItemHeight);
   }
   
   
   
   /**
    * Binds one ListItem into an inflated row: fills the icon, five text views, the traffic icon
    * and the traffic line, and on new or refresh-flagged rows also sets sizes, line modes,
    * background states and padding. Recycled rows otherwise get only content, visibility and
    * colours, so styling done at creation carries over.
    */
   public void InflateListBoxFromXML(ListItem item1, FrameLayout rLayout, boolean bNewView, int position){
	   
	   ImageView imageIcon;
	   ViewGroup iLayout ;
	   TextView tv1;
	   TextView tv2;
	   TextView tv3;
	   TextView tv4;
	   TextView tv5;
	   TextView tvTrafficLine;
	   ImageView icTraffic;
	   
	   imageIcon = (ImageView) rLayout.findViewById(com.tortafen.R.id.layout_icon);
	   iLayout = (ViewGroup) rLayout.findViewById(com.tortafen.R.id.inner_layout);
	   tv1 = (TextView) rLayout.findViewById(com.tortafen.R.id.layout_text1);
	   tv2 = (TextView) rLayout.findViewById(com.tortafen.R.id.layout_text2);
	   tv3 = (TextView) rLayout.findViewById(com.tortafen.R.id.layout_text3);
	   tv4 = (TextView) rLayout.findViewById(com.tortafen.R.id.layout_text4);
	   tv5 = (TextView) rLayout.findViewById(com.tortafen.R.id.layout_text5);
	   tvTrafficLine =  (TextView) rLayout.findViewById(com.tortafen.R.id.layout_traffic_line);
	   icTraffic =  (ImageView) rLayout.findViewById(com.tortafen.R.id.layout_icon_cctv);
	   
	   // A main icon exists when the item has a resource id or a bitmap; the resource id wins when
	   // both are present.
	   boolean bMainIconExist 	 = (item1.getNormalResId() != -1 || item1.getEngineBmp() != null);
       boolean bHideMainIcon     = item1.getHideMainIcon();
	   boolean bText1Exist       = (item1.getText() != null);
	   boolean bText2Exist       = (item1.getText2() != null);
	   boolean bText3Exist       = (item1.getTextDist() != null);
	   boolean bText4Exist       = (item1.getTextUnit() != null);
	   boolean bText5Exist       = (item1.getText5Extra() != null);
	   boolean bTrafficLineExist = (item1.getCCTVColor() != -1 ) ;
	   boolean bTrafficIconExist = (item1.getIcon3ResId() > 0);
	   boolean bEnabled          = item1.getEnable();
	   boolean bNeedRefresh      = item1.getNeedRefresh();
       boolean bRead             = item1.getHasRead();
           
	   if((bMainIconExist))
	   {
		   // On SDK 3, push the icon down; further on the route path and trip plan dialogs
		   if (!isInEditMode() && NaviKing.SDKVersion == Build.VERSION_CODES.CUPCAKE) {
			   int currentLayout = SceneManager.getCurrentViewLayoutResId();
			   if (currentLayout == com.tortafen.R.layout.navi_routing_path_dialog || 
					   currentLayout == com.tortafen.R.layout.navi_trip_plan_dialog) {
				   imageIcon.setPadding(0, 60, 0, 0);
			   }
			   else {
				   imageIcon.setPadding(0, 42, 0, 0);
			   }
		   }
		   
		   // With touch enabled and a highlight id, the icon becomes a pressed/normal
		   // StateListDrawable; the pressed entry is added first because the first matching state
		   // wins and the empty set matches everything.
		   if (mDisableTouch == false && item1.getHighlightResId() != -1)
		   {
			   StateListDrawable sld = new StateListDrawable(); 
		   
			   sld.addState(new int[] {android.R.attr.state_pressed}, mCtx.getResources().getDrawable(item1.getHighlightResId()));
	
			   if (item1.getNormalResId() != -1)
				   sld.addState(new int[] { }, mCtx.getResources().getDrawable(item1.getNormalResId()));
			   else
				   sld.addState(new int[] { }, new BitmapDrawable(item1.getEngineBmp()));
	
			   imageIcon.setImageDrawable(sld);
		   }
		   else
		   {
			   if (item1.getNormalResId() != -1)
				   imageIcon.setImageResource(item1.getNormalResId());
			   else
				   imageIcon.setImageBitmap(item1.getEngineBmp());
		   }
		   
		   if(imageIcon.getVisibility() != View.VISIBLE){
			   imageIcon.setVisibility(View.VISIBLE); 
		   }
	   }
	   else if (imageIcon != null)
	   {
		   // A recycled row that showed an icon for an earlier item loses it here.
		   imageIcon.setImageDrawable(null);
	   }
	   
	   // INVISIBLE keeps the icon's space so the texts stay aligned, while GONE from
	   // mIconSetViewGone lets them move into it; the per-item hide flag wins over the attribute.
	   if (imageIcon != null) {
		   if (bHideMainIcon) {
			   imageIcon.setVisibility(View.INVISIBLE);
		   }
		   else if (mIconSetViewGone) {
			   imageIcon.setVisibility(View.GONE);
		   }
	   }
	   
	   // Set TextViews
	   if(bText1Exist)
	   {
		   tv1.setText(item1.getText());
		   // Text1 size, line mode and width are fixed only when the row is built; resetting the
		   // padding field here makes text3's width get measured again further down.
		   if(bNewView){
			   tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
			   tv1_PaddingRight = 0;
	           if(!mText1MaxLine){
	        	   tv1.setSingleLine(true);
	           }else{
	        	   tv1.setMaxLines(2);
	        	   tv1.setSingleLine(false);
	        	   // In two-line mode, the stored height and width go back to wrap-content and the
	        	   // attribute width before the max width is applied.
	        	   mText1Height = LayoutParams.WRAP_CONTENT;
		           mText1Width = mText1WidthDefault;
		       }
	           tv1.setEllipsize(TextUtils.TruncateAt.END);
		       tv1.setMaxWidth(mText1Width);
		   }
		   // Colour order for each text: disabled first, then already read, then a pressed/normal
		   // list when touch is enabled, otherwise the plain normal colour.
		   if(bEnabled == false){
           	tv1.setTextColor(mTextColorDisable);
           }else if(bRead==true){
           	tv1.setTextColor(mTextColorHasRead);
           } else{
        	   if (mDisableTouch == false)
 			   {
 				   ColorStateList csl = new ColorStateList(new int[][]{
 						   new int[] { android.R.attr.state_pressed },
 			           new int[] { }
 			           },
 			           new int[]{
 						   mText1ColorHighlight,
 			           	   mText1ColorNormal
 			           }); 
 				   tv1.setTextColor(csl);
 			   }
 			   else
 			   {
 				   tv1.setTextColor(mText1ColorNormal);
 			   }
           }
	   }
	   if(bText2Exist)
	   {
		   tv2.setText(item1.getText2());
		   tv2.setVisibility(View.VISIBLE);
		   // bNeedRefresh lets an item force its styling onto a recycled row.
		   if (bNewView || bNeedRefresh) {
			   tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText2Size);

			   tv2.setSingleLine(true);
			   tv2.setEllipsize(TextUtils.TruncateAt.END);
		   }
           if(bEnabled == false){
           	tv2.setTextColor(mTextColorDisable);
           }else if(bRead==true){
           	tv2.setTextColor(mTextColorHasRead);
           }else{
        	   if (mDisableTouch == false)
	 			   {
	 				   // Both states use the normal colour, so text2 does not change colour when
	 				   // pressed.
	 				   ColorStateList csl = new ColorStateList(new int[][]{
	 						   new int[] { android.R.attr.state_pressed },
	 			           new int[] { }
	 			           },
	 			           new int[]{
	 						   mText2ColorNormal, 
	 			           	   mText2ColorNormal
	 			           }); 
	 				   tv2.setTextColor(csl);
	 			   }
	 			   else
	 			   {
	 				   tv2.setTextColor(mText2ColorNormal);
	 			   }
           }
	   }else {
		   // Visibility is set on every bind because a recycled row may still show text from an
		   // earlier item.
		   tv2.setVisibility(View.GONE);
	   }
	   if(bText3Exist)
	   {
		   tv3.setText(item1.getTextDist());
		   tv3.setVisibility(View.VISIBLE);
		   if (bNewView || bNeedRefresh) {
			   tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText3Size);
			   tv3.setGravity(Gravity.RIGHT);
		   }
		   if(bEnabled == false){
	        	tv3.setTextColor(mTextColorDisable);
	        }else if(bRead==true){
	        	tv3.setTextColor(mTextColorHasRead);
	        }else{
	        	// Text3 is drawn gray instead of its normal colour when it equals the
	        	// info_history_unknown string; the equals call is reached only when bText3Exist
	        	// ensured a non-null text.
	        	if (mDisableTouch == false)
	 			   {
	 				   ColorStateList csl = new ColorStateList(new int[][]{
	 						   new int[] { android.R.attr.state_pressed },
	 			           new int[] { }
	 			           },
	 			           new int[]{
	 						   mText3ColorHighlight,
	 						   // an unknown distance is shown in gray
	 						   item1.getTextDist().equals(mCtx.getString(com.tortafen.R.string.info_history_unknown))?Color.GRAY:mText3ColorNormal 		 			           	   
	 			           }); 
	 				   tv3.setTextColor(csl);
	 			   }
	 			   else
	 			   {
	 				   tv3.setTextColor(item1.getTextDist().equals(mCtx.getString(com.tortafen.R.string.info_history_unknown))?Color.GRAY:mText3ColorNormal);
	 			   }	
	            
	        }
		   // Align the right edge of text1 with text3
		   if (tv3.getVisibility() == View.VISIBLE) {
			   // The rule ties text1's right edge to text3's; the cast requires tv1 to sit in a
			   // RelativeLayout.
			   if (bNewView || bNeedRefresh) {
				   RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv1.getLayoutParams();
				   
				   rl.addRule(RelativeLayout.ALIGN_RIGHT, com.tortafen.R.id.layout_text3);
			   }
		   }
	   }else {
		   tv3.setVisibility(View.GONE);
	   }
	   if(bText4Exist)
	   {
		   tv4.setText(item1.getTextUnit());
		   tv4.setVisibility(View.VISIBLE);
		   if (bNewView || bNeedRefresh) {
			   tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText4Size);
			   tv4.setGravity(Gravity.RIGHT);
		   }
		   if(bEnabled == false){
	        	tv4.setTextColor(mTextColorDisable);
	        }else if(bRead==true){
	        	tv4.setTextColor(mTextColorHasRead);
	        }else{
	        	// Text4 uses a pressed/normal list even when touch is disabled, with the normal
	        	// colour in both states.
	        	ColorStateList csl = new ColorStateList(new int[][]{
	        			new int[] { android.R.attr.state_pressed },
	        			new int[] { }
	        	},
	        	new int[]{
	        			mText4ColorNormal, 
	        			mText4ColorNormal
	        	}); 
	        	tv4.setTextColor(csl);
	        }
	   }else {
		   tv4.setVisibility(View.GONE);
	   }
	   
	   // Text5 size is applied only on new or refreshed rows; its colours follow the same order as
	   // the other texts.
	   if (bText5Exist) {
		   tv5.setText(item1.getText5Extra());
		   tv5.setVisibility(View.VISIBLE);
		   if (bNewView || bNeedRefresh)
			   tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText5Size);
		   if(bEnabled == false){
	        	tv5.setTextColor(mTextColorDisable);
	        }else if(bRead==true){
	        	tv5.setTextColor(mTextColorHasRead);
	        }else{
	        	ColorStateList csl = new ColorStateList(new int[][]{
	        			new int[] { android.R.attr.state_pressed },
	        			new int[] { }
	        	},
	        	new int[]{
	        			mText5ColorNormal,
	        			mText5ColorNormal
	        	});
	        	tv5.setTextColor(csl);
	        }
	   }else {
		   tv5.setVisibility(View.GONE);
	   }
	   
	   // Traffic icon
	   if(bTrafficIconExist)
	   {
		   // Shown in the layout_icon_cctv view, and only when the item's icon 3 id is positive.
		   icTraffic.setImageResource(item1.getIcon3ResId());
		   
		   icTraffic.setVisibility(View.VISIBLE); 
	   }else{
		   icTraffic.setVisibility(View.GONE);
	   }
	   
	   // Traffic line
	   if (bTrafficLineExist)
	   {
		   tvTrafficLine.setBackgroundColor(item1.getCCTVColor());
		   tvTrafficLine.setVisibility(View.VISIBLE);
		   // Above HONEYCOMB the traffic line gets a 30-pixel right margin.
		   if (NaviKing.SDKVersion > Build.VERSION_CODES.HONEYCOMB) {
			   ViewGroup.MarginLayoutParams RLPL = (ViewGroup.MarginLayoutParams) tvTrafficLine.getLayoutParams();
			   RLPL.setMargins(0, 0, 30, 0);
		   }
		   
	   } else {
		   tvTrafficLine.setVisibility(View.GONE);
	   }
	 

	   // Background and padding are built only on new or refresh-flagged rows: a fixed orange when
	   // pressed, and otherwise the highlight nine-patch for the highlighted position or a
	   // transparent fill.
	   if (bNewView || bNeedRefresh) {
		   StateListDrawable bg_sld = new StateListDrawable(); 

		   boolean bHighlighEnable = false;
		   if (mSelectionHighlightEnable)
		   {
			   // Highlighting needs the feature enabled, a position set, and this row's position
			   // to match it.
			   if ((mHighlightPos != -1) && (position == mHighlightPos))
				   bHighlighEnable = true;
		   }

		   ColorDrawable dgCd = new ColorDrawable(Color.rgb(255, 102, 0));
		   ColorDrawable normalCd = new ColorDrawable(Color.TRANSPARENT);
	
		   bg_sld.addState(new int[] { android.R.attr.state_pressed }, dgCd);
		            
		   if (bHighlighEnable)
		   {
			   nineSelecDrawable = (NinePatchDrawable)mCtx.getResources().getDrawable(com.tortafen.R.drawable.highlite);
			   bg_sld.addState(new int[] {}, nineSelecDrawable);
		   }
		   else
		   {
			   bg_sld.addState(new int[] { }, normalCd);
		   }

		   // A nonzero item padding replaces only top and bottom; left and right keep the outer
		   // padding.
		   boolean bUserSettingPadding = (mItemPaddingValue != 0);
		   if (bUserSettingPadding)
		   {
			   iLayout.setPadding(mOutterPaddingValue, mItemPaddingValue, mOutterPaddingValue, mItemPaddingValue);
		   }
		   else
			   iLayout.setPadding(mOutterPaddingValue, mOutterPaddingValue, mOutterPaddingValue, mOutterPaddingValue);
		   rLayout.setBackgroundDrawable(bg_sld);
	   }
	   
	   // Reserve room on the right of text1 for text3 (doubled when the traffic line is shown).
	   
	   if (bText3Exist) 
	   {
		   // Text1's right padding keeps room for text3 on the same line.
		   if (bNewView || bNeedRefresh) 
		   {
			   if (tv1_PaddingRight == 0) {
				   try {
						   // The row is measured so that text3 reports a width; a failure is
						   // printed and leaves the field at 0, so the next new row tries again.
						   rLayout.measure(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						   
						   int tv3_Width = tv3.getMeasuredWidth() + tv3.getPaddingRight() + tv3.getPaddingLeft();
						   if (bTrafficLineExist)
						   {
							   // The reserved width is doubled when the traffic line is shown: a
							   // 60-pixel text3 with 5 pixels of padding on each side reserves 70
							   // pixels, or 140 with the line.
							   tv1_PaddingRight = ((tv3.getMeasuredWidth() + tv3.getPaddingLeft() + tv3.getPaddingRight()))*2;
						   } else 
							   tv1_PaddingRight = tv3_Width;
				   
				   DebugHelper.checkOpen();
				   } catch (Exception e)
				   {
					   e.printStackTrace();
				   }
			   }
			   // Applied on every new or refresh-flagged row, using the value computed once while
			   // the field was 0.
			   tv1.setPadding(tv1.getPaddingLeft(), tv1.getPaddingTop(), tv1_PaddingRight, tv1.getPaddingBottom());
	        }
	   }
	   
	   // The last bound row's measured height feeds getPageHeight; it stays 0 when the row has not
	   // been measured.
	   mItemHeight = rLayout.getMeasuredHeight();

   }
   
   /**
    * Adapter over an ArrayList of ListItem that inflates rows from inflate_listbox_layout and
    * binds them through InflateListBoxFromXML; it holds the caller's list itself, so changes made
    * to that list show after notifyDataSetChanged.
    */
   private class ListBoxAdapter extends BaseAdapter { 
	    /** Remember our context so we can use it when constructing views. */ 
	    private Context mCtx; 
	    private ArrayList<ListItem> mArray; 

	    public ListBoxAdapter(Context ctx, ArrayList<ListItem> arr_data) 
	    { 
	    	mCtx = ctx;
	    	mArray = arr_data;
	    } 

		@Override
		public int getCount() 
		{
			return mArray.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids are positions, so an item's id changes when it moves within the array.
			return position;
		}
		
		
		@Override
		public View getView(int position, View ConverView, ViewGroup parent)
		{   
		    // A null convert view means there is no row to recycle, so a new one is inflated and
		    // fully styled.
		    boolean bNewView = ConverView == null;
		    FrameLayout rLayout;
			
			if(bNewView == false)
				 rLayout = (FrameLayout)ConverView;
			else{
				LayoutInflater mInflater = (LayoutInflater) mCtx
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rLayout = (FrameLayout) mInflater.inflate(com.tortafen.R.layout.inflate_listbox_layout, null);
				
			}
			
		    if(mArray.size()!=0){
		       
			    ListItem item1 = mArray.get(position);
			    // In checkbox mode the item's own icon ids are overwritten with the checked or
			    // unchecked pair, so the normal icon binding draws the checkbox.
			    if(mUseCheckBox == true)
	        	{
	
					if (item1.getCheck())
					{
						item1.setNormalResId(com.tortafen.R.drawable.checkbox_checked);
						item1.setHighlightResId(com.tortafen.R.drawable.checkbox_checked_on);
					}
					else
					{
						item1.setNormalResId(com.tortafen.R.drawable.checkbox_unchecked);
						item1.setHighlightResId(com.tortafen.R.drawable.checkbox_unchecked_on);
					}
				}
			    InflateListBoxFromXML(item1, rLayout, bNewView, position);
		    }

			return rLayout;
		} 

		public void setArray(ArrayList<ListItem> arr_data) 
		{
			mArray = arr_data;
		}
		
	      
	}
   
   /**
    * Adapter that builds each row in code as an AbsoluteLayout of background, icon, text and
    * divider views placed at the attribute offsets; the children get ID_ constants so that a
    * recycled row can be refilled without rebuilding it.
    */
   private class CheckListBoxAdapter extends BaseAdapter { 
	    /** Remember our context so we can use it when constructing views. */ 
	    private Context mCtx; 
	    private ArrayList<ListItem> mArray; 

	    public CheckListBoxAdapter(Context ctx, ArrayList<ListItem> arr_data) 
	    { 
	        mCtx = ctx;
	        mArray = arr_data;
	    } 

		@Override
		public int getCount() 
		{
			return mArray.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		
		@Override
		public View getView(int position, View ConverView, ViewGroup parent) 
		{
		    boolean bNewView = false;
		    AbsoluteLayout  aLayout;
		    if(ConverView != null)
		    {
		    	bNewView = false;
		    	aLayout = (AbsoluteLayout)ConverView;
		    }
		    else
		    {
		    	bNewView = true;
		    	aLayout = new AbsoluteLayout(mCtx);
		    }

		    if(mArray.size()!=0)
		    {
		    	// Set the background image 
			    if(mBackgroundNormalID != -1)
			    {
			    	// The background image is created and added only for new rows; on recycled
			    	// rows it is found by ID_IMG_BG and just gets new drawables.
			    	ImageView ivBg;
			    	if(bNewView)
			    	{
			    		ivBg = new ImageView(mCtx);
			    		ivBg.setId(ID_IMG_BG);
			    	}
			    	else
			    		ivBg = (ImageView) ConverView.findViewById(ID_IMG_BG);

			    	if(mDisableTouch == false && mBackgroundHighlightID != -1)
				    {
					    StateListDrawable sld = new StateListDrawable(); 
					   
					    sld.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(mBackgroundHighlightID));

					    // For mHighlightPos, the selection image replaces the normal background
					    // when the feature, the position and the image are all set.
					    if (mSelectionHighlightEnable && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos)
					    {
					    	sld.addState(new int[] { }, getResources().getDrawable(mSelectionHighlightResID));
					    }
					    else
					    {
					    	sld.addState(new int[] { }, getResources().getDrawable(mBackgroundNormalID));
					    }
					    ivBg.setImageDrawable(sld);
				    }
				    else
				    {
				    	if (mSelectionHighlightEnable && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos)
					    {
					    	ivBg.setImageResource(mSelectionHighlightResID);
					    }
					    else
					    {
					    	ivBg.setImageResource(mBackgroundNormalID);
					    }
				    }
				    
				    if(bNewView)
			    		aLayout.addView(ivBg, new AbsoluteLayout.LayoutParams(WC, WC, 0, 0));
			    }
			   
				ListItem item = mArray.get(position);
				
				// The shared mIconNormal and mIconHighlight are overwritten for each row: the
				// checkbox pair for enabled items and -1 for disabled ones, then copied into the
				// item.
				if (item.getEnable())
				{
					if (item.getCheck() == true)
					{
						mIconNormal = com.tortafen.R.drawable.checkbox_checked;
						mIconHighlight = com.tortafen.R.drawable.checkbox_checked_on;
					}
					else
					{
						mIconNormal = com.tortafen.R.drawable.checkbox_unchecked;
						mIconHighlight = com.tortafen.R.drawable.checkbox_unchecked_on;
					}
				}
				else
				{
					mIconNormal = -1;
					mIconHighlight = -1;
				}
				
				// With -1 as the normal id, the icon code below falls back to the item's bitmap.
				item.setNormalResId(mIconNormal);
				item.setHighlightResId(mIconHighlight);
				
				// Check if this item has the image
			    ImageView ivIconN;
			    if (bNewView)
			    {
			    	ivIconN = new ImageView(mCtx);
				    ivIconN.setId(ID_IMG_ICON);
				    ivIconN.setScaleType(ImageView.ScaleType.CENTER);
			    }
			    else
			    {
			    	ivIconN = (ImageView) ConverView.findViewById(ID_IMG_ICON);
			    }

			    if (mDisableTouch == false)
			    {
				    StateListDrawable sld = new StateListDrawable();
				    
				    if (item.getHighlightResId() != -1)
				    sld.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(item.getHighlightResId()));
				    
				    if (item.getNormalResId() != -1)
				        sld.addState(new int[] { }, getResources().getDrawable(item.getNormalResId()));
				    else
				    	sld.addState(new int[] { }, new BitmapDrawable(item.getEngineBmp()));
				    
				    ivIconN.setImageDrawable(sld);
			    }
			    else
			    {
			    	if (item.getNormalResId() != -1)
			    		ivIconN.setImageResource(item.getNormalResId());
			    	else
			    		ivIconN.setImageBitmap(item.getEngineBmp());
			    }
			    
			    // Children are placed at fixed x,y offsets from the attributes and are added only
			    // once, when the row is created.
			    if (bNewView)
				    aLayout.addView(ivIconN, new AbsoluteLayout.LayoutParams(WC, WC, mIconOffsetX, mIconOffsetY));
				
				
			    //draw the text
				if( item.getText() != null)
				{
					TextView txv1;
					if(bNewView)
					{
						txv1 = new TextView(mCtx);
						txv1.setId(ID_TXT_1);
						
						txv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
						// A row with text2 lets text1 wrap; a row without it keeps text1 on one
						// line.
						if (item.getText2() != null){
				    		txv1.setSingleLine(false);
				    		mText1Height = LayoutParams.WRAP_CONTENT;
				    		mText1Width = mText1WidthDefault;
				    	}else
				    		txv1.setSingleLine(true);
				        txv1.setEllipsize(TextUtils.TruncateAt.END);	//add Dot(...) due to UI demand
				        txv1.setMaxWidth(mText1Width);
					}
					else
					{
						txv1 = (TextView) ConverView.findViewById(ID_TXT_1);
					}
					
					// Set the color of Text1 
					if (!item.getEnable())
			    	{
			        	txv1.setTextColor(mTextColorDisable);
			        }
			        else
			        {
					    if(mDisableTouch == false)
					    {    
						    ColorStateList csl = new ColorStateList(new int[][]{
						    	new int[] { android.R.attr.state_pressed },
						    	new int[] { }
							},
							new int[]{
							mText1ColorHighlight, 
							mText1ColorNormal
							}); 
							txv1.setTextColor(csl);
					    }
					    else
					    {
					    	txv1.setTextColor(mText1ColorNormal);
					    }
			    	}
					txv1.setText(item.getText());
					
					
					
					if (bNewView)
						aLayout.addView(txv1, new AbsoluteLayout.LayoutParams(mText1Width, mText1Height, mText1OffsetX, mText1OffsetY));
					
					
					if (item.getText2() != null)
					{
						// -- draw the second text
						TextView txv2;
						if(bNewView)
					 	{
							txv2 = new TextView(mCtx);
							txv2.setId(ID_TXT_2);
							
							txv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText2Size);
							txv2.setSingleLine(true);
					        txv2.setEllipsize(TextUtils.TruncateAt.END);	//add Dot(...) due to UI demand
							txv2.setMaxWidth(mText2Width);
					 	}
						else
						{
							txv2 = (TextView) ConverView.findViewById(ID_TXT_2);
						}
						
						// If setText throws a NullPointerException, the field is cleared to empty
						// text and the trace is printed.
						try {
							txv2.setText(item.getText2());
						} catch (NullPointerException npe) {
							txv2.setText("");
							npe.printStackTrace();
						}
									
						if (!item.getEnable())
						{
				    		txv2.setTextColor(mTextColorDisable);
						}
						else if (mDisableTouch == false)
						{ 
							ColorStateList csl = new ColorStateList(new int[][]{
								new int[] { android.R.attr.state_pressed },
								new int[] { }
							},
							new int[]{
							mText2ColorHighlight, 
							mText2ColorNormal
							}); 
							txv2.setTextColor(csl);
						}
						else
						{
							txv2.setTextColor(mText2ColorNormal);
						}
						
						if (bNewView)
							aLayout.addView(txv2, new AbsoluteLayout.LayoutParams(mText2Width, mText2Height, mText2OffsetX, mText2OffsetY));
						
						// -- Last Line divider
						if(mDividerID != -1)
						{
						    if(bNewView)
						    {
						    	ImageView ivDiv = new ImageView(mCtx);
								ivDiv.setId(ID_SEPARATOR);
								ivDiv.setImageResource(mDividerID);
						    
								// The bottom divider sits right under text2: with mText2OffsetY 40
								// and mText2Height 30 it lands at y 70, and that value is stored
								// in the shared field.
								mDividerOffsetY = mText2OffsetY + mText2Height;
								aLayout.addView(ivDiv, new AbsoluteLayout.LayoutParams(WC, WC, mDividerOffsetX, mDividerOffsetY));
						    }
						    
						    // Draw divider upon the topest 
							if(bNewView)
							{
								// A second copy of the divider at y 0 serves as a top border.
								ImageView ivDivTop = new ImageView(mCtx);
								ivDivTop.setId(ID_TOP_SEPARATOR);
								ivDivTop.setImageResource(mDividerID);
								
								aLayout.addView(ivDivTop, new AbsoluteLayout.LayoutParams(WC, WC, mDividerOffsetX, 0));
							}
							
							// Visibility is set on every bind because a recycled row can move to
							// or away from position 0; rows other than row 0 keep the view but
							// hide it.
							ImageView ivDivTop = (ImageView) aLayout.findViewById(ID_TOP_SEPARATOR);
							if (ivDivTop != null)
								ivDivTop.setVisibility((position == 0) ? View.VISIBLE : View.INVISIBLE);
						}
						
						// -- draw the Distance and Unit
						if ((item.getTextDist() != null) && (item.getTextUnit() != null))
						{
							// draw Distance
							TextView txvD;
							// Distance and unit are drawn only when the item has both.
							if (bNewView)
							{
								txvD = new TextView(mCtx);
								txvD.setId(ID_TXT_3);
								
								txvD.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText3Size);
								txvD.setGravity(Gravity.RIGHT);
							}
							else
							{
								txvD = (TextView) ConverView.findViewById(ID_TXT_3);
							}
							
							if (!item.getEnable())
							{
					    		txvD.setTextColor(mTextColorDisable);
							}
							else if (mDisableTouch == false)
							{    
								ColorStateList csl = new ColorStateList(new int[][]{
									new int[] { android.R.attr.state_pressed },
									new int[] { }
								},
								new int[]{
									mText3ColorHighlight, 
									mText3ColorNormal
								}); 
								txvD.setTextColor(csl);
							}
							else
							{
						    	txvD.setTextColor(mText3ColorNormal);
						    }
	
							txvD.setText(item.getTextDist());
							
							if (bNewView)
								aLayout.addView(txvD, new AbsoluteLayout.LayoutParams(mText3Width, mText3Height, mText3OffsetX, mText3OffsetY));
	
							// draw Unit
							TextView txvU;
						    if (bNewView)
						    {
						    	txvU = new TextView(mCtx);
						    	txvU.setId(ID_TXT_4);
						    	
						    	txvU.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText4Size);
						    	txvU.setGravity(Gravity.RIGHT);
						    }
						    else
						    {
						    	txvU = (TextView) ConverView.findViewById(ID_TXT_4);
						    }
						    
						    if (!item.getEnable())
						    {
						    	txvU.setTextColor(mTextColorDisable);
							}
						    else if (mDisableTouch == false)
						    {
							    ColorStateList csl = new ColorStateList(new int[][]{
							    	new int[] { android.R.attr.state_pressed },
							    	new int[] { }
								},
								new int[]{
									mText4ColorHighlight, 
									mText4ColorNormal
								}); 
								txvU.setTextColor(csl);
							}
						    else
						    {
						    	txvU.setTextColor(mText4ColorNormal);
						    }
						    
						    txvU.setText(item.getTextUnit());
						    
						    if (bNewView)
						    	aLayout.addView(txvU, new AbsoluteLayout.LayoutParams(mText4Width, mText4Height, mText4OffsetX, mText4OffsetY));
						    
						    
						    // Show icon 3 when the item has one, otherwise remove it from the row
				    		if(item.getIcon3ResId() != -1)
							{
				    			// Icon 3 is added the first time a row needs it and removed when a
				    			// recycled row's item has none; its offsets come from
				    			// AddExtraIcons and are 0 until that method is called.
				    			ImageView icon3 = (ImageView) aLayout.findViewById(ID_IMG_ICON_3);
								if (icon3 == null)
								{
									ImageView icon31 = new ImageView(mCtx);
									icon31.setId(ID_IMG_ICON_3);
									icon31.setImageResource(item.getIcon3ResId());
									aLayout.addView(icon31, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
											mIcon3OffsetX,
											mIcon3OffsetY));
								}
								else
								{
									icon3.setImageResource(item.getIcon3ResId());
								}
								
							}
							else
							{
								ImageView icon3 = (ImageView) aLayout.findViewById(ID_IMG_ICON_3);
								if (icon3 != null)
									aLayout.removeView(icon3);
							}
					
						}
					}
				}

			      // -- IMPORTANT !!
			     aLayout.setId(ID_ITEM);
		    }

		    // The row is given ID_ITEM just before it is returned.
		    return aLayout;
		} 

		public void setArray(ArrayList<ListItem> arr_data) 
		{
			mArray = arr_data;
		}
		
	    
	}
   
   
   /**
    * CursorAdapter for contacts: newView inflates and styles a row through InflateListBoxFromXML
    * using a placeholder item, and bindView fills only text1 and text2 from the cursor, so the
    * icon and the other texts keep what newView gave them.
    */
   public class ContactsAdapter extends CursorAdapter
   {
		private Context mCtx;
		
		public ContactsAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mCtx = context;
		}
	
	
	   @Override
	   public void bindView(View view, Context context, Cursor cursor)
	   {
		   String text1 = null;
		   String text2 = null;
		   String numberTag = null;
		   // A cursor with exactly as many columns as ContactDBAdapter.PHONE_PROJECTION is read as
		   // name and number; any other shape is read as name and data, with the number kept as
		   // the row's tag.
		   if ((cursor.getColumnCount() == ContactDBAdapter.PHONE_PROJECTION.length))
		   {
		       text1 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		       text2 = cursor.getString(cursor.getColumnIndexOrThrow("number"));
		   }
		   else
		   {
		   	   text1 = cursor.getString(cursor.getColumnIndexOrThrow("name"));
	           text2 = cursor.getString(cursor.getColumnIndexOrThrow("data"));
	           numberTag = cursor.getString(cursor.getColumnIndexOrThrow("number"));
		   }
		    
		    TextView tvText1 = (TextView) view.findViewById(com.tortafen.R.id.layout_text1);
		    TextView tvText2 = (TextView) view.findViewById(com.tortafen.R.id.layout_text2);

		    tvText1.setText(text1);
		    tvText2.setText(text2);
		    // An empty or missing number clears the tag, so a recycled row does not keep the
		    // previous contact's number.
		    if(numberTag != null && !numberTag.equals(""))
		    	view.setTag(numberTag);
		    else
		    	view.setTag(null);
		    
	   }


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
	    boolean bNewView;
		FrameLayout rLayout;
		
		LayoutInflater mInflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rLayout = (FrameLayout) mInflater.inflate(com.tortafen.R.layout.inflate_listbox_layout, null);

		bNewView = true;

		// Placeholder content that bindView overwrites; position 1 keeps the row out of the
		// selection highlight unless mHighlightPos is 1.
		ListItem item = new ListItem(mIconNormal, "null", "null");
		InflateListBoxFromXML(item, rLayout, bNewView, 1);
	
	
		return rLayout;
	}
	  
    @Override
    public String convertToString(Cursor cursor) {
    	// Returns the name column, which CursorAdapter uses as the text for a row, for example
    	// when filtering.
    	return cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Without a filter provider the constraint is ignored and the current cursor is returned
        // unchanged.
        if (getFilterQueryProvider() != null) {
        	 return getFilterQueryProvider().runQuery(constraint);
        }
        return getCursor();       
   }

  }
}
