/*
 * Binds a list of coupons to grid cells and fills each recycled coupon_info_item view in getView.
 * The list is set in the constructor and can be replaced through setData or updateData. getCount
 * and getView both read that shared list by position. Each cell's picture loads in the background
 * through WebImageLoader, and the coupon type decides the corner tag and which time text is shown.
 */
package com.tortafen.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.CouponListResult.Coupon;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.WebImageLoader;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Grid adapter that renders each Coupon into a recycled coupon_info_item view.
 */
public class DelayGridCouponAdapter extends BaseAdapter {

	private static final String TAG = "DelayGridCouponAdapter";
	
	protected LayoutInflater mInflater;
	Context context;
	
	ArrayList<Coupon> mCouponDataList;
	
	int defaultImageResId = -1;
	
	public DelayGridCouponAdapter(Context ctx, 
						ArrayList<Coupon> _couponDataList,
						int _defaultImageResId
						){

		// The inflater is only obtained when a context is given, yet getView needs it whenever no
		// recycled view is passed in.
		context = ctx;
		if (context != null){
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		defaultImageResId = _defaultImageResId;

		setData(_couponDataList);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up on
	 * the next getView or getCount.
	 */
	public void setData(ArrayList<Coupon> _couponDataList){
		mCouponDataList = _couponDataList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return mCouponDataList != null ? mCouponDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself rather than the Coupon object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View result = convertView;

		DebugHelper.debugLog(TAG, "getView()");
		
		// A null convertView means there is no cell to recycle, so a new one is inflated.
		if (result == null) {
			
			result = mInflater.inflate(R.layout.coupon_info_item, null);
		
		}
		
		ImageView imageViewTag = (ImageView) result.findViewById(R.id.coupon_tag);
		
		ImageView imageViewImage = (ImageView) result.findViewById(R.id.coupon_image);
		
		View viewLine = (View) result.findViewById(R.id.coupon_line);
		
		TextView textViewName = (TextView) result.findViewById(R.id.coupon_name);
		
		TextView textViewTitle = (TextView) result.findViewById(R.id.coupon_title);
		
		TextView textViewTime = (TextView) result.findViewById(R.id.coupon_time);
		
		// A recycled view still holds the previous coupon's picture, so the default is set before
		// any new load starts.
		imageViewImage.setImageResource(R.drawable.coupon_pic_default);
		
		if (isLengthNotZero(mCouponDataList.get(position).picUrl)){
			
			String imgeURL = mCouponDataList.get(position).picUrl;
			WebImageLoader imageLoader = new WebImageLoader(context, imageViewImage, imgeURL);
			imageLoader.setFitToScreenWhileDisplay();
			// The load runs on a newly created cached thread pool, so getView returns while the
			// picture is still downloading.
			imageLoader.executeOnExecutor(Executors.newCachedThreadPool(), "");
		
		}

		if(isLengthNotZero(mCouponDataList.get(position).title)){
			DebugHelper.debugLog(TAG, "title:"+ mCouponDataList.get(position).title);
			textViewTitle.setText(mCouponDataList.get(position).title);
			textViewTitle.setVisibility(View.VISIBLE);
		}else{
			textViewTitle.setVisibility(View.GONE);
		}
		
		// The store name and its divider line are shown or hidden together.
		if(isLengthNotZero(mCouponDataList.get(position).storeName)){
			textViewName.setText(mCouponDataList.get(position).storeName);
			textViewName.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);
		}else{
			textViewName.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		}
		
		int couponType = mCouponDataList.get(position).type;
		
		// Only COUPON_LK shows the tag image and the received text. Every other type, including
		// unknown ones, hides the tag and shows the validity text.
		if(couponType == POISharedData.COUPON_SHOP){
			
			imageViewTag.setVisibility(View.GONE);
			textViewTime.setText(mCouponDataList.get(position).getValidityText(context));
			
		}
		else if(couponType == POISharedData.COUPON_LK){
			
			imageViewTag.setImageResource(R.drawable.coupon_lk);
			imageViewTag.setVisibility(View.VISIBLE);
			textViewTime.setText(mCouponDataList.get(position).getReceivedText(context));
			
		}
		else if(couponType == POISharedData.COUPON_VIP){
			
			imageViewTag.setVisibility(View.GONE);
			textViewTime.setText(mCouponDataList.get(position).getValidityText(context));
			
		}
		else{
			imageViewTag.setVisibility(View.GONE);
			textViewTime.setText(mCouponDataList.get(position).getValidityText(context));
		}
		
		return result;
	}
	

	/**
	 * Replaces the list reference the same way setData does.
	 */
	public void updateData(ArrayList<Coupon> _couponDataList){
		mCouponDataList = _couponDataList;
	}

	protected boolean isLengthNotZero(String anyStringObject){
		// Gives false for both null and "", and true for any string with at least one character.
		return anyStringObject == null || anyStringObject.length() <= 0 ? false : true;
	}
	
}
