/*
 * Shows a list of ListItem rows inside an absolute layout, each row hand-built from images and
 * text views placed at pixel offsets. The two-argument constructor reads sizes, colours, offsets
 * and resource ids from the ListBox styleable into fields; initListData then creates the inner
 * ListView and the adapter and adds the list to this layout. Most other public methods use mList
 * directly, so they need initListData to have run first. The adapter's getView reads the style
 * fields and the icon offsets that AddExtraIcons computes, so calling AddExtraIcons before rows
 * are built lets those offsets reach new rows. An optional counter view in the host Activity shows
 * the first visible row and the total while scrolling.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;

import java.util.ArrayList;

public class NewListBox extends AbsoluteLayout {

	/**
	 * Ids for the root and children of one row; getView looks children up by these ids to decide
	 * between creating and reusing them, so each value must differ from the others.
	 */
	public static final int ID_ITEM      = 0x7FFF0000;
	public static final int ID_IMG_BG    = 0x7FFF0001;
	public static final int ID_IMG_ICON  = 0x7FFF0002;
	public static final int ID_IMG_ICON_2  = 0x7FFF000A;
	public static final int ID_IMG_ICON_3  = 0x7FFF000B;
	public static final int ID_TXT_1     = 0x7FFF0004;
	public static final int ID_TXT_2     = 0x7FFF0005;
	public static final int ID_TXT_3     = 0x7FFF0006;
	public static final int ID_TXT_4     = 0x7FFF0007;
	public static final int ID_SEPARATOR = 0x7FFF0008;
	public static final int ID_VERT_LINE  = 0x7FFF0009;
	
	/**
	 * WRAP_CONTENT, used for image sizes and as the default text width and height.
	 */
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	protected TextView mIndexCount;
	/**
	 * Id of a TextView in the hosting Activity that shows the scroll counter; -1 when the
	 * attribute is absent.
	 */
	protected int mIndexCountEmbeddedViewId;
	protected ListView mList;
	private ListBoxAdapter mListAdapter;
	protected Context mCtx;
	/**
	 * First visible row, updated only by the scroll listener, so it stays 0 when no counter view
	 * was found.
	 */
	protected int mCurrFirstVisibleIndex = 0;
	
	protected int mBackgroundNormalID = -1;
	protected int mBackgroundHighlightID = -1;
	
	protected int mDividerID = -1;
	protected int mDividerOffsetX = 0;
	protected int mDividerOffsetY = 0;
	
	protected boolean mHeaderDividerEnable = false;
	protected boolean mFooterDividerEnable = false;
	
	protected boolean mDisableTouch = false;
	
	protected boolean mSelectionHighlightEnable = false;
	protected int mSelectionHighlightResID = -1; 
	/**
	 * Row whose background uses mSelectionHighlightResID; -1 means none.
	 */
	protected int mHighlightPos = -1;
	
	protected int mIconNormal = -1;
	protected int mIconHighlight = -1;
	protected int mIconOffsetX = 0;
	protected int mIconOffsetY = 0;
	
	protected int mIcon2OffsetX = 0;
	protected int mIcon2OffsetY = 0;
	
	protected int mIcon3OffsetX = 0;
	protected int mIcon3OffsetY = 0;
	
	protected int mText1Size = 20;
	protected int mText1ColorNormal = Color.BLACK;
	protected int mText1ColorHighlight = Color.WHITE;
	protected int mText1Width = WC;
	protected int mText1Height = WC;
	protected int mText1OffsetX = 0;
	protected int mText1OffsetY = 0;
	
	private int mText2Size = 20;
	private int mText2ColorNormal = Color.GRAY;
	private int mText2ColorHighlight = Color.WHITE;
	private int mText2Width = WC;
	private int mText2Height = WC;
	private int mText2OffsetX = 0;
	private int mText2OffsetY = 0;
	
	private int mText3Size = 20;
	private int mText3ColorNormal = Color.CYAN;
	private int mText3ColorHighlight = Color.WHITE;
	private int mText3Width = WC;
	private int mText3Height = WC;
	private int mText3OffsetX = 0;
	private int mText3OffsetY = 0;

	private int mText4Size = 20;
	private int mText4ColorNormal = Color.GRAY;
	private int mText4ColorHighlight = Color.BLACK;
	private int mText4Width = WC;
	private int mText4Height = WC;
	private int mText4OffsetX = 0;
	private int mText4OffsetY = 0;	
	
	/**
	 * Log tag.
	 */
	private final String TAG = "ListBox";
	
	public NewListBox(Context context) {
		super(context);
		mCtx = context;
	}
	
	/**
	 * Reads each attribute by its index in the ListBox styleable; an attribute that is absent
	 * keeps the default passed here, and dimensions arrive already converted to pixels.
	 */
	public NewListBox(Context context, AttributeSet attrs){		
		super(context, attrs);
		
		mCtx = context;
		
		TypedArray styled_attrs = context.obtainStyledAttributes(attrs, R.styleable.ListBox);
		
		mIndexCountEmbeddedViewId = styled_attrs.getResourceId(0, -1);
		mBackgroundNormalID = styled_attrs.getResourceId(12, -1);
		mBackgroundHighlightID = styled_attrs.getResourceId(13, -1);
		mDividerID = styled_attrs.getResourceId(3, -1);
		mDividerOffsetX = styled_attrs.getDimensionPixelSize(4, 0);
		mDividerOffsetY = styled_attrs.getDimensionPixelSize(5, 0);
		
		mHeaderDividerEnable = styled_attrs.getBoolean(6, false);
		mFooterDividerEnable = styled_attrs.getBoolean(7, false);
		
		mDisableTouch = styled_attrs.getBoolean(2, false);
		
		mSelectionHighlightEnable = styled_attrs.getBoolean(10, false);
		mSelectionHighlightResID = styled_attrs.getResourceId(11, -1); 
		
		mIconNormal = styled_attrs.getResourceId(15, -1);
		mIconHighlight = styled_attrs.getResourceId(16, -1);
		mIconOffsetX = styled_attrs.getDimensionPixelSize(18, 0);
		mIconOffsetY = styled_attrs.getDimensionPixelSize(19, 0);
		
		mText1Size = styled_attrs.getDimensionPixelSize(21, 20);
		mText1ColorNormal = styled_attrs.getInteger(22, Color.BLACK);
		mText1ColorHighlight = styled_attrs.getInteger(23, Color.WHITE);		
		mText1Width = styled_attrs.getDimensionPixelSize(25, WC);		
		mText1Height = styled_attrs.getDimensionPixelSize(26, WC);
		mText1OffsetX = styled_attrs.getDimensionPixelSize(27, 0);
		mText1OffsetY = styled_attrs.getDimensionPixelSize(28, 0);
		
		mText2Size = styled_attrs.getDimensionPixelSize(30, 20);
		mText2ColorNormal = styled_attrs.getInteger(31, Color.GRAY);
		mText2ColorHighlight = styled_attrs.getInteger(32, Color.WHITE);		
		mText2Width = styled_attrs.getDimensionPixelSize(34, WC);		
		mText2Height = styled_attrs.getDimensionPixelSize(35, WC);
		mText2OffsetX = styled_attrs.getDimensionPixelSize(36, 0);
		mText2OffsetY = styled_attrs.getDimensionPixelSize(37, 0);		
	
		mText3Size = styled_attrs.getDimensionPixelSize(38, 20);
		mText3ColorNormal = styled_attrs.getInteger(39, Color.BLUE);
		mText3ColorHighlight = styled_attrs.getInteger(40, Color.WHITE);		
		mText3Width = styled_attrs.getDimensionPixelSize(42, WC);		
		mText3Height = styled_attrs.getDimensionPixelSize(43, WC);
		mText3OffsetX = styled_attrs.getDimensionPixelSize(44, 0);
		mText3OffsetY = styled_attrs.getDimensionPixelSize(45, 0);
		
		mText4Size = styled_attrs.getDimensionPixelSize(46, 20);
		mText4ColorNormal = styled_attrs.getInteger(47, Color.GRAY);
		mText4ColorHighlight = styled_attrs.getInteger(48, Color.BLACK);				
		mText4Width = styled_attrs.getDimensionPixelSize(50, WC);
		mText4Height = styled_attrs.getDimensionPixelSize(51, WC);
		mText4OffsetX = styled_attrs.getDimensionPixelSize(52, 0);
		mText4OffsetY = styled_attrs.getDimensionPixelSize(53, 0);
		// Frees the TypedArray; it must not be read after this.
		styled_attrs.recycle();
	}

	/**
	 * Reuses the ListView on later calls and adds it only if it has no parent, so calling this
	 * again swaps the data without adding a second list. The context must be an Activity, because
	 * it is cast to one to look up the counter view.
	 */
	public void initListData(ArrayList<ListItem> array) {
		
		mListAdapter = new ListBoxAdapter(mCtx, array);
		
		if (mList == null)
			mList = new ListView(mCtx);
		mList.setAdapter(mListAdapter);
		mList.setBackgroundColor(Color.TRANSPARENT);
		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setVerticalFadingEdgeEnabled(false);
		// Row separators are drawn as images inside each row, so the list's own divider is turned
		// off.
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setHeaderDividersEnabled(mHeaderDividerEnable);
		mList.setFooterDividersEnabled(mFooterDividerEnable);		
						
		// clear the selection color when selecting		
		Drawable selectPaint = new PaintDrawable(0);
		// A transparent selector keeps the list from drawing its press highlight; rows show
		// pressed state through their own state drawables and colour lists.
		mList.setSelector(selectPaint);
		 
		mList.setSelectionFromTop(0, 0);
		
		if (mList.getParent() == null)
			addView(mList);		

		// The listener is attached only if the counter view exists, so without it
		// mCurrFirstVisibleIndex is never updated.
		mIndexCount = (TextView)((Activity)mCtx).findViewById(mIndexCountEmbeddedViewId);
		if(null != mIndexCount){			
			mList.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE){
						Log.i("listbox", "scrollState == SCROLL_STATE_IDLE");
						// When scrolling stops, the list is set to the first visible row with a
						// top offset of 0, so a partly scrolled row snaps to the top.
						mList.setSelectionFromTop(mCurrFirstVisibleIndex, 0);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					mCurrFirstVisibleIndex = firstVisibleItem;
					if(totalItemCount == 0)
						mIndexCount.setText("");
					else
						mIndexCount.setText(new StringBuilder(String.valueOf(firstVisibleItem + 1)).append("/").append(totalItemCount).toString());
				}				
			 });
		}
		
	}
	
	/**
	 * Computes offsets for the second and third icons from the height of the normal background
	 * bitmap; it does nothing if no background is set. Example: background height 80, icon2H 30,
	 * icon3H 20, icon3W 24, mText3OffsetX 200 gives icon2 at (197, 25) and icon3 at (171, 50).
	 */
	public void AddExtraIcons(int icon2W, int icon2H, int icon3W, int icon3H)
	{	
		if (mBackgroundNormalID!= -1)	
		{				
			BitmapFactory.Options bmOpt;
		
			if(NaviKing.SDKVersion>=Build.VERSION_CODES.DONUT){
				// Decode options depend on the platform level in NaviKing.SDKVersion.
				bmOpt = newBitmapOption.getDecodeBitmapOption();
			}else{
				bmOpt = new BitmapFactory.Options();
			}		
			
			Bitmap BG = NaviKingUtils.readBitmap(mCtx.getResources(), mBackgroundNormalID, bmOpt);
							
			// Places icon2 three pixels left of the distance text, the same x as the default
			// vertical line in getView.
			mIcon2OffsetX = mText3OffsetX - 3;
			mIcon2OffsetY	= (BG.getHeight() - icon2H) >> 1;
						
			// Icon3 sits two pixels left of icon2, and its own width is subtracted so its right
			// edge ends there.
			mIcon3OffsetX = mIcon2OffsetX - 2 - icon3W;
			mIcon3OffsetY = (BG.getHeight() >> 1);
			// Icon3 is centred vertically in the lower half of the background: half height plus
			// half of what remains after the icon.
			mIcon3OffsetY += ((BG.getHeight() >> 1) - icon3H) >> 1;			
		}
	}
	
	/**
	 * Swaps the adapter's list and sets the adapter again so the list rebuilds; mList must already
	 * exist from initListData.
	 */
	public void refreshListData(ArrayList<ListItem> _array) {
		
		if(null == mListAdapter){
			mListAdapter = new ListBoxAdapter(mCtx, _array);
		}
		
		mListAdapter.setArray(_array);
		
		mList.setAdapter(mListAdapter);
	}
	
	public void notifyDataSetChanged(){
		if(null != mListAdapter)
			mListAdapter.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		// Needs mList from initListData.
		mList.setOnItemClickListener(l);
	}
	
	public void setSelection(int position){
		
	}
	
	
	/**
	 * Returns the last first-visible row seen by the scroll listener, not a selected row.
	 */
	public int getCurrentPosition(){
		return mCurrFirstVisibleIndex;
	}
	
	public void setFirstVisiblePos(int _index){
		mList.setSelectionFromTop(_index, 0);
	}
	
	/**
	 * Scrolls back to the row last stored by the scroll listener, top offset 0.
	 */
	public void setToCurrentPosition() {
		setToCurrentPosition(mCurrFirstVisibleIndex);
	}	
	public void setToCurrentPosition(int _currentIndex) {
		mList.setSelectionFromTop(_currentIndex, 0);
	}	
	
	/**
	 * Only rows created after this call use it, because the background is chosen when a row is
	 * built.
	 */
	public void setHighlightPos(int _position){
		mHighlightPos = _position;
	}
	
	/**
	 * Adapter over the shared ListItem list; it holds the list itself, so changes to that list
	 * show after notifyDataSetChanged.
	 */
	private class ListBoxAdapter extends BaseAdapter{
		private Context mCtx;
		private ArrayList<ListItem> mArray;

		public ListBoxAdapter(Context _ctx, ArrayList<ListItem> _arr_data){
			mCtx = _ctx;
			mArray = _arr_data;
		}
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not follow an item whose index changes.
			return position;
		}	

		@Override
		public View getView(int position, View ConverView, ViewGroup parent){
			// A row that is created fresh gets its styling, colours and layout params here. A
			// reused row only has its text and images updated. Children it lacks are created, and an
			// icon or second line the item does not use is hidden.
			boolean bNewView = false;
						
			AbsoluteLayout aLayout;
			
			if(null != ConverView){
				bNewView = false;
				aLayout = (AbsoluteLayout)ConverView;
			}
			else{
				bNewView = true;
				aLayout = new AbsoluteLayout(mCtx);
			}
			
			// With no items the layout is returned with no children.
			if(mArray.size()==0){				
				return aLayout;
			}
			
			//Background
			if(NewListBox.this.mBackgroundNormalID != -1 && bNewView){
				ImageView ivBg = new ImageView(mCtx);
				ivBg.setId(ID_IMG_BG);

				// With touch disabled or no highlight resource, a plain image is used; otherwise
				// the pressed state shows the highlight drawable.
				if(mDisableTouch || (NewListBox.this.mBackgroundHighlightID == -1)){				
					if(mSelectionHighlightEnable && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos)
						ivBg.setImageResource(mSelectionHighlightResID);
					else
						ivBg.setImageResource(NewListBox.this.mBackgroundNormalID);
				}else{				
					StateListDrawable state = new StateListDrawable();			 
					// The pressed state must be added before the empty state set, because a
					// StateListDrawable uses the first entry that matches and the empty set
					// matches every state.
					state.addState(new int[]{ android.R.attr.state_pressed }, NewListBox.this.getResources().getDrawable(NewListBox.this.mBackgroundHighlightID));				
					
					if(mSelectionHighlightEnable && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos)
						state.addState(new int[]{ }, NewListBox.this.getResources().getDrawable(mSelectionHighlightResID));
					else
						state.addState(new int[]{ }, NewListBox.this.getResources().getDrawable(NewListBox.this.mBackgroundNormalID));
					ivBg.setImageDrawable(state);
				}
					
				aLayout.addView(ivBg, new AbsoluteLayout.LayoutParams(WC, WC, 0, 0));
			}
			
			//Divider
			if(NewListBox.this.mDividerID != -1 && bNewView){
				ImageView ivDiv = new ImageView(mCtx);
				ivDiv.setId(ID_SEPARATOR);
				ivDiv.setImageResource(NewListBox.this.mDividerID);
				
				aLayout.addView(ivDiv, new AbsoluteLayout.LayoutParams(WC, WC, mDividerOffsetX, mDividerOffsetY));
			}
			
			ListItem item = mArray.get(position);
			
			//Icon - Normal or Highlight		
			if((item.getNormalResId() != -1) || (item.getEngineBmp()!=null)){				
				
				ImageView ivIconN = null;
				boolean bNewIcon = (null == aLayout.findViewById(ID_IMG_ICON));
				
				if(bNewIcon) {
					ivIconN = new ImageView(mCtx);				
					
					ivIconN.setId(ID_IMG_ICON);					
					ivIconN.setScaleType(ImageView.ScaleType.CENTER);
				}else{
					ivIconN = (ImageView) aLayout.findViewById(ID_IMG_ICON);
				}
				
				if(mDisableTouch || (item.getHighlightResId() == -1)){					
					if(item.getNormalResId() != -1){
						ivIconN.setImageResource(item.getNormalResId());
					}
					else{						
						ivIconN.setImageBitmap(item.getEngineBmp());
					}					
				}else{					
					StateListDrawable state = new StateListDrawable();	
					
					state.addState(new int[]{ android.R.attr.state_pressed }, NewListBox.this.getResources().getDrawable(item.getHighlightResId()));
					if(item.getNormalResId() != -1){					
						state.addState(new int[]{ }, NewListBox.this.getResources().getDrawable(item.getNormalResId()));
					}
					else{
						state.addState(new int[]{}, new BitmapDrawable(item.getEngineBmp()));
					}
					
					ivIconN.setImageDrawable(state);
				}
				
				// Only a new icon view is added; a reused one keeps its layout params and only its
				// image changes.
				if(bNewIcon)
					aLayout.addView(ivIconN, new AbsoluteLayout.LayoutParams(WC, WC, NewListBox.this.mIconOffsetX, NewListBox.this.mIconOffsetY));
			}
			
			// Runs on every row so that reused children hide when this item lacks an icon or a
			// second line; text 2 is shown only when text 1 is present too.
			View vOld = aLayout.findViewById(ID_IMG_ICON);
			if(null != vOld)
				vOld.setVisibility(((item.getNormalResId() != -1) || (item.getEngineBmp()!=null)) ? View.VISIBLE : View.GONE);
			vOld = aLayout.findViewById(ID_TXT_2);
			if(null != vOld)
				vOld.setVisibility((null != item.getText() && item.getText2() != null) ? View.VISIBLE : View.GONE);
			
			//Text1
			if(null != item.getText()){			
				
				TextView txv1 = null;
				boolean bNewTxt1 = (null == aLayout.findViewById(ID_TXT_1));
				
				if(bNewTxt1) {
					txv1 = new TextView(mCtx);				
					
					txv1.setId(ID_TXT_1);
					txv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
					
					if(mDisableTouch){
						txv1.setTextColor(mText1ColorNormal);  
					}else{
						// The pressed entry comes first so it is matched before the empty
						// catch-all state.
						ColorStateList colorS = new ColorStateList(new int[][]{ {android.R.attr.state_pressed}, {} } , new int[]{ mText1ColorHighlight, mText1ColorNormal });
						txv1.setTextColor(colorS);
					}
					
					txv1.setSingleLine(true);
					txv1.setEllipsize(TextUtils.TruncateAt.END);
					// Single line with an ending ellipsis, capped at the configured width, so long
					// text is cut instead of wrapping.
					txv1.setMaxWidth(mText1Width);										
				}else{
					txv1 = (TextView) aLayout.findViewById(ID_TXT_1);
				}
				
				txv1.setText(item.getText());
				if(bNewTxt1)
					aLayout.addView(txv1, new AbsoluteLayout.LayoutParams(mText1Width, mText1Height, mText1OffsetX, mText1OffsetY));
			
				//Text2
				if(item.getText2() != null){						
						TextView txv2 = null; 
						boolean bNewTxt2 = (null == aLayout.findViewById(ID_TXT_2));
											
						if(bNewTxt2){
							txv2 = new TextView(mCtx);	
														
							txv2.setId(ID_TXT_2);														
							txv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText2Size);
																									
							if(mDisableTouch){ 
								txv2.setTextColor(mText2ColorNormal);
							}else{
								ColorStateList colorS = new ColorStateList(new int[][]{ { android.R.attr.state_pressed }, { } } , new int[]{ mText2ColorHighlight, mText2ColorNormal });						
								txv2.setTextColor(colorS);							
							}
							
							txv2.setSingleLine(true);
							txv2.setEllipsize(TextUtils.TruncateAt.END);
							txv2.setMaxWidth(mText2Width);
						}else{
							txv2 = (TextView) aLayout.findViewById(ID_TXT_2);
						}	
						
						txv2.setText(item.getText2());	
						
						if(bNewTxt2)
							aLayout.addView(txv2, new AbsoluteLayout.LayoutParams(mText2Width, mText2Height, mText2OffsetX, mText2OffsetY));						
				}	
			}
			
			//Text3, 4
			if(item.getTextDist() != null && item.getTextUnit() != null){																														

				//Icon2	
				if (item.getIcon2ResId()!=-1)
				{		
					ImageView ivVertLine = null; 				
					
					ivVertLine = (ImageView) aLayout.findViewById(ID_VERT_LINE);
					
					if(ivVertLine == null)
					{
						ivVertLine = new ImageView(mCtx);							
						ivVertLine.setId(ID_VERT_LINE);						
						
						ivVertLine.setImageResource(item.getIcon2ResId());	

						aLayout.addView(ivVertLine, new AbsoluteLayout.LayoutParams(WC, WC, mIcon2OffsetX, mIcon2OffsetY));
					}
					else {
						ivVertLine.setImageResource(item.getIcon2ResId());	
						ivVertLine.setLayoutParams(new AbsoluteLayout.LayoutParams(WC, WC, mIcon2OffsetX, mIcon2OffsetY));
					}
					
				}	
				else
				{
					// Without icon2 the default line drawables are used, with a pressed variant
					// unless touch is disabled, at three pixels left of the distance text and at
					// the y from the listbox_div_line_y dimension.
					ImageView ivVertLine = (ImageView) aLayout.findViewById(ID_VERT_LINE);
					if(ivVertLine == null)
					{
						ivVertLine = new ImageView(mCtx);				
						ivVertLine.setId(ID_VERT_LINE);						
						if(mDisableTouch){ 
							ivVertLine.setImageResource(com.tortafen.R.drawable.vert_line_div);
						}else{
							StateListDrawable state = new StateListDrawable();								
							state.addState(new int[]{ android.R.attr.state_pressed }, NewListBox.this.getResources().getDrawable(com.tortafen.R.drawable.vert_line_div_on));				
							state.addState(new int[]{ }, NewListBox.this.getResources().getDrawable(com.tortafen.R.drawable.vert_line_div));
							ivVertLine.setImageDrawable(state);
						}		
						int mListBoxDivLineY = mCtx.getResources().getDimensionPixelOffset(com.tortafen.R.dimen.listbox_div_line_y);
						aLayout.addView(ivVertLine, new AbsoluteLayout.LayoutParams(WC, WC, mText3OffsetX  - 3, mListBoxDivLineY));
					}
					else
					{
						ivVertLine = (ImageView) aLayout.findViewById(ID_VERT_LINE);
						if(mDisableTouch){ 
							ivVertLine.setImageResource(com.tortafen.R.drawable.vert_line_div);
						}else{
							StateListDrawable state = new StateListDrawable();								
							state.addState(new int[]{ android.R.attr.state_pressed }, NewListBox.this.getResources().getDrawable(com.tortafen.R.drawable.vert_line_div_on));				
							state.addState(new int[]{ }, NewListBox.this.getResources().getDrawable(com.tortafen.R.drawable.vert_line_div));
							ivVertLine.setImageDrawable(state);
						}
						int mListBoxDivLineY = mCtx.getResources().getDimensionPixelOffset(com.tortafen.R.dimen.listbox_div_line_y);
						ivVertLine.setLayoutParams(new AbsoluteLayout.LayoutParams(WC, WC, mText3OffsetX - 3, mListBoxDivLineY));
					}
					
				}
						
				//Text3 - Distance	
				TextView txvD = null;
				// A reused row built without distance gets its distance and unit views created here.
				if(null == aLayout.findViewById(ID_TXT_3))
					bNewView = true;
											
				// Creates both distance and unit views when the row is new or lacks the distance
				// view, so the unit view exists whenever the distance view does.
				if(bNewView)
				{
					txvD = new TextView(mCtx);				
					
					txvD.setId(ID_TXT_3);
					txvD.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText3Size);										
						
					if(mDisableTouch){ 
						// The colour is fixed at creation; distance text equal to the
						// info_history_unknown string is shown grey, and a reused view keeps the
						// colour of its first item.
						int color = item.getTextDist().equals(mCtx.getString(com.tortafen.R.string.info_history_unknown)) ? Color.GRAY : mText3ColorNormal;
						txvD.setTextColor(color);
					}else{
						int color = item.getTextDist().equals(mCtx.getString(com.tortafen.R.string.info_history_unknown)) ? Color.GRAY : mText3ColorNormal;
						ColorStateList colorS = new ColorStateList(new int[][]{ { android.R.attr.state_pressed }, { } } , new int[]{ mText3ColorHighlight, color });						
						txvD.setTextColor(colorS);						
					}
					
					// Right-aligned so numbers of different lengths end at the same edge.
					txvD.setGravity(Gravity.RIGHT);
				}else{
					txvD = (TextView) aLayout.findViewById(ID_TXT_3);
				}	
				
				txvD.setText(item.getTextDist());
				
				if(bNewView)
					aLayout.addView(txvD, new AbsoluteLayout.LayoutParams(mText3Width, mText3Height, mText3OffsetX, mText3OffsetY));							
				
				//Text4 - Unit			
				TextView txvU = null;
				
				if(bNewView)
				{
					txvU = new TextView(mCtx);				
					
					txvU.setId(ID_TXT_4);
					txvU.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText4Size);
					
					if(mDisableTouch){ 
						txvU.setTextColor(mText4ColorNormal);
					}else{
						ColorStateList colorS = new ColorStateList(new int[][]{ { android.R.attr.state_pressed }, { } } , new int[]{ mText4ColorHighlight, mText4ColorNormal });						
						txvU.setTextColor(colorS);						
					}
					
					txvU.setGravity(Gravity.RIGHT); 
				}else{
					txvU = (TextView) aLayout.findViewById(ID_TXT_4);
				}
				
				txvU.setText(item.getTextUnit());					
				
				if(bNewView)
					aLayout.addView(txvU, new AbsoluteLayout.LayoutParams(mText4Width, mText4Height, mText4OffsetX, mText4OffsetY));				
						
				//Icon3	
				if (item.getIcon3ResId()!=-1)
				{			
					ImageView icon3 = null;
					icon3 = (ImageView) aLayout.findViewById(ID_IMG_ICON_3);
					
					if(icon3==null)
					{
						icon3 = new ImageView(mCtx);					
						icon3.setId(ID_IMG_ICON_3);
						icon3.setImageResource(item.getIcon3ResId());						
						aLayout.addView(icon3, new AbsoluteLayout.LayoutParams(WC, WC, mIcon3OffsetX, mIcon3OffsetY));
						
					}	
					else
						icon3.setImageResource(item.getIcon3ResId());		
				}
				else
				{
					// Unlike the other children, icon 3 is removed from the row rather than hidden
					// when the item has none.
					ImageView icon3 = null;
					icon3 = (ImageView) aLayout.findViewById(ID_IMG_ICON_3);
						if(null!=icon3)
							aLayout.removeView(icon3);
				}
				
			}
			
			// Tags the row root so it can be told apart from its children by id.
			aLayout.setId(ID_ITEM);
			
			return aLayout;
		}
		
		/**
		 * Replaces the list the adapter reads; callers still need to notify or reset the adapter
		 * to redraw.
		 */
		public void setArray(ArrayList<ListItem> _arr_data){
			mArray = _arr_data;
		}
	}
	
	
}
