/*
 * Shows a list in which each row is an AbsoluteLayout built from offsets: a background image, an
 * optional function or checkbox icon, an item icon, a divider image and a single line of text. The
 * constructor reads the function icon resources and their offsets from styled attributes.
 * initListData wraps the item list in the inner adapter and places it in a ListView inside this
 * layout. When a counter TextView is found in the activity, a scroll listener writes "first/total"
 * into it and records the first visible index, which initListData uses to restore the scroll
 * position on the next call.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;

import java.util.ArrayList;

/**
 * Used for the certain list box with function support like check box
 * 
 * @see com.tortafen.widget.ListBox
 *
 */
public class FunctionListBox extends ListBox {
	
	/**
	 * Compared against item.getCheckState(); only STATE_CHECK is tested, so any other value is
	 * drawn as unchecked.
	 */
	public static final int STATE_UNCHECK = 0;
	public static final int STATE_CHECK = 1;
	private static final int RES_STATE_CHECK = R.drawable.checkbox_checked;
	private static final int RES_STATE_CHECK_ON = R.drawable.checkbox_checked_on;
	
	/**
	 * A value of -1 means no resource; mFunctionNormal is the default icon for items that carry
	 * none of their own.
	 */
	private int mFunctionNormal = -1;
	private int mFunctionHighlight = -1;
	private int mFunctionOffsetX = 0;
	private int mFunctionOffsetY = 0;
	/**
	 * Background offset; nothing in this class changes it from 0, so the background always sits at
	 * the row's top-left.
	 */
	private int mBgOffsetX = 0;
	private int mBgOffsetY = 0;
	
	/**
	 * Set on each row's function icon view, so that view can be found by id within a row.
	 */
	public static final int ID_FUNCTION_ICON = 0x7FFF0008;
	
	private int lastState = -1;
	private boolean mIsCheck = false;
	
	public FunctionListBox(Context context){		
		super(context);
	}

	/**
	 * Attribute indices 0 to 3 follow the order of the FunctionListBox styleable.
	 */
	public FunctionListBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, com.tortafen.naviking.std.R.styleable.FunctionListBox);
		// In the layout editor the icon resources are not read and stay at -1, so no function icon
		// is drawn.
		if(!this.isInEditMode()){
			mFunctionNormal = a.getResourceId(0, -1);
			mFunctionHighlight = a.getResourceId(1, -1);
		}
		
		// The offsets are read even in edit mode; the X offset defaults to 300 px.
		mFunctionOffsetX = a.getDimensionPixelSize(2, 300);
		mFunctionOffsetY = a.getDimensionPixelSize(3, 0);
		// The TypedArray must be recycled after the last read.
		a.recycle();
	}
	
	@Override
	public void initListData(ArrayList<ListItem> array) {			
		// The first call builds a ListView and adds it to this layout. Later calls reuse it.
		FunctionListBoxAdapter mFuncListBoxAdapter = new FunctionListBoxAdapter(mCtx, array);
		
		if (mList == null)
			mList = new ListView(mCtx);
		
		// A new adapter is built on each call, so new data is shown by replacing the adapter.
		mList.setAdapter(mFuncListBoxAdapter);
		// A cache color hint of 0 lets transparent row backgrounds show through while scrolling.
		mList.setCacheColorHint(0);
		mList.setVerticalFadingEdgeEnabled(false);
		// The built-in divider is turned off; rows draw their own divider from mDividerID.
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setHeaderDividersEnabled(mHeaderDividerEnable);
		mList.setFooterDividersEnabled(mFooterDividerEnable);
		// Restores the first visible row recorded by the scroll listener.
		mList.setSelectionFromTop(mCurrFirstVisibleIndex, 0);
		
		
		// A transparent selector leaves the pressed highlight to each row's own state drawables.
		PaintDrawable selectPaint = new PaintDrawable(Color.TRANSPARENT);
		mList.setSelector(selectPaint);
		
		// Adding a view that already has a parent throws, so the list is added only once.
		if (mList.getParent() == null)
			this.addView(mList);
		
		if(!this.isInEditMode())
		{
			// Requires mCtx to be an Activity; the counter is looked up by id in its window.
			mIndexCount = (TextView)((Activity)mCtx).findViewById(mIndexCountEmbeddedViewId);
			if(mIndexCount != null)
			{
				mList.setOnScrollListener(new AbsListView.OnScrollListener(){

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						mCurrFirstVisibleIndex = firstVisibleItem;
						
						// For example, with the top row at index 0 of 25, the text is "1/25"; an
						// empty list shows an empty string.
						if(totalItemCount == 0)
						{
							mIndexCount.setText("");
						}
						else
							mIndexCount.setText(new StringBuilder(String.valueOf(firstVisibleItem+1)).append("/").append(totalItemCount));
					}
					
				});
			}
		}
	}
	
	public void initCheckableListData(ArrayList<ListItem> array) {
	}
	
	private class FunctionListBoxAdapter extends BaseAdapter {

		private Context mCtx;
		private ArrayList<ListItem> mArray;
		
		public FunctionListBoxAdapter(Context ctx, ArrayList<ListItem> arr_data) {
			mCtx = ctx;
			mArray = arr_data;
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
			// The position doubles as the row id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is built afresh, since its children depend on the item; a recycled
			// convertView is not reused.
			View RowView = null;
			
			// This is always true, so the block runs on every call.
			if(RowView == null)
			{
				AbsoluteLayout layout = new AbsoluteLayout(mCtx);
				
				RowView = layout;
				
				if(mArray.size() != 0) 				
				{
	    			//background
	    			{

	    				// A background is drawn only when a normal resource is set.
	    				if(mBackgroundNormalID != -1)
	    				{	    					
	    					ImageView ivBg = new ImageView(mCtx);
	    					ivBg.setId(0x7FFF0001);
	        				// A static image is used when touch is off or there is no pressed
	        				// resource; the row at mHighlightPos uses the selection resource
	        				// instead.
	        				if(mDisableTouch == true || mBackgroundHighlightID == -1)
	        				{
	        					if(mSelectionHighlightEnable == true && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos)
	        					{
	        						ivBg.setImageResource(mSelectionHighlightResID);
	        					}
	        					else
	        					{
	        						ivBg.setImageResource(mBackgroundNormalID);
	        					}
	        				}
	        				else
	        				{
	        					// StateListDrawable uses the first state set that matches, so the
	        					// pressed state is added before the empty set, which matches any
	        					// state.
	        					StateListDrawable sld = new StateListDrawable();
	        					sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(mBackgroundHighlightID));
	        					if(mSelectionHighlightEnable == true && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos)
	        					{
	        						sld.addState(new int[] { }, getResources().getDrawable(mSelectionHighlightResID));
	        					}
	        					else
	        					{
	        						sld.addState(new int[] { }, getResources().getDrawable(mBackgroundNormalID));
	        					}
	        					
	        					ivBg.setImageDrawable(sld);
	        				}
	        				layout.addView(ivBg, new AbsoluteLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
										mBgOffsetX, mBgOffsetY
										)
										);
	    				}
	    				
	    			}
	    			
	    			Log.v("FriendID","Press at :"+String.valueOf(position));
	    			ListItem item = mArray.get(position);

	    			// Friend Id in Cell
	    			try{
	    				// A failure to read the friend id is logged with the position, and the row
	    				// is still built without a tag.
	    				layout.setTag(item.getFriendId());
	    			}catch(Exception e){
	    				Log.e("Error", String.valueOf(position));
	    			}


						// An icon is drawn when the item has its own icon or the box has a default
						// one.
						if(item.getFunctionIcon() != -1 || mFunctionNormal != -1)
						{
							ImageView iconCheck = new ImageView(mCtx);
							int cs = item.getCheckState();
							StateListDrawable sld = new StateListDrawable();
							// A checked item always uses the fixed checkbox drawables; otherwise the
							// item's own icon, else mFunctionNormal, applies, and mFunctionHighlight
							// when pressed if the box defines one.
							if(cs == STATE_CHECK)
							{
								sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(RES_STATE_CHECK_ON));
								sld.addState(new int[] { }, getResources().getDrawable(RES_STATE_CHECK));
							}
							else
							{
								// For example, an item icon of -1 with mFunctionNormal set makes
								// fn equal mFunctionNormal, which is then also the pressed image
								// if mFunctionHighlight is -1.
								int fn = (item.getFunctionIcon() != -1) ? item.getFunctionIcon() : mFunctionNormal;
								sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable((mFunctionHighlight != -1) ? mFunctionHighlight : fn));
								sld.addState(new int[] { }, getResources().getDrawable(fn));
							}
							iconCheck.setImageDrawable(sld);
							
							iconCheck.setId(ID_FUNCTION_ICON);
							layout.addView(iconCheck, new AbsoluteLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
									mFunctionOffsetX, mFunctionOffsetY
									)
									);
						}
	    			
						// The item icon prefers its resource id and falls back to the engine
						// bitmap.
						if(item.getNormalResId() != -1 || item.getEngineBmp() != null)
						{							
		    				//back icon 
		    				{
		    					ImageView ivLCoupon = new ImageView(mCtx);

		 						// Without touch or without a pressed resource, a plain image is
		 						// set.
		 						if(mDisableTouch == true || item.getHighlightResId() == -1)
		 						{
		 							if(item.getNormalResId() != -1)
		 								ivLCoupon.setImageResource(item.getNormalResId());
		 							else
		 								ivLCoupon.setImageBitmap(item.getEngineBmp());
		 						}
		 						else
		 						{
	 								StateListDrawable sld = new StateListDrawable();
	 								sld.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(item.getHighlightResId()));
	 								if(item.getNormalResId() != -1)
	 									sld.addState(new int[] { }, getResources().getDrawable(item.getNormalResId()));
	 								else
	 									sld.addState(new int[] { }, new BitmapDrawable(item.getEngineBmp()));
	 								ivLCoupon.setImageDrawable(sld);
		 						}

		    					ivLCoupon.setId(0x7FFF0002);
		 						// CENTER draws the image unscaled, centered in the view.
		 						ivLCoupon.setScaleType(ImageView.ScaleType.CENTER);
		    					layout.addView(ivLCoupon, new AbsoluteLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
										mIconOffsetX, mIconOffsetY
										)
										);
		    				}
						}

	    			// Each row carries its own divider image at the divider offsets.
	    			if(mDividerID != -1)
        			{
            				ImageView ivDiv = new ImageView(mCtx);
            				
            				ivDiv.setImageResource(mDividerID);
            				
            				layout.addView(ivDiv, new AbsoluteLayout.LayoutParams(
            						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
            						mDividerOffsetX, mDividerOffsetY));
        			}
	    			
	    			//txtitem 
	    			{
						// Rows whose item has null text get no TextView.
						if(item.getText() != null)
						{
	    					TextView txv1 = new TextView(mCtx);
	    					
	    					txv1.setText(item.getText());
	        				txv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
	        				// The pressed text color is applied only while touch is enabled.
	        				if(mDisableTouch == false)
	        				{
	                			txv1.setTextColor(new ColorStateList(new int[][] {
	                				    new int[] { android.R.attr.state_pressed },
	                				    new int[] {}
	                				}, new int[] {
	                					mText1ColorHighlight,
	                					mText1ColorNormal
	                				}));
	        				}
	        				else
	        				{
	            				txv1.setTextColor(mText1ColorNormal);        					
	        				}
	        				txv1.setSingleLine(true);
	        				txv1.setEllipsize(TextUtils.TruncateAt.END);
	        				// The text is kept to one line and ends with an ellipsis when it is
	        				// wider than mText1Width.
	        				txv1.setMaxWidth(mText1Width);
	        				
	        				txv1.setId(0x7FFF0004);
	    					layout.addView(txv1, new AbsoluteLayout.LayoutParams(
											mText1Width, mText1Height, 
											mText1OffsetX, mText1OffsetY)
											);
	    					
						}

	    			}

	    			// Every row gets the same id.
	    			layout.setId(0x7FFF0000);
				}					
			}

			return RowView;

						
		
		}
		
    	/**
    	 * Replaces the backing list; getCount and getView read the new list on their next call.
    	 */
    	public void setArray(ArrayList<ListItem> arr_data)
    	{
    		mArray = arr_data;
    	}

	}
	
}
