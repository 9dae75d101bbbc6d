/*
 * Adapter that shows NearbyCategory items as grid cells, each a title with an image. getView
 * inflates a new cell or recycles convertView, then fills the text from getTitle. The image comes
 * from the item's bitmap, or from the item's id used as a drawable resource when that bitmap is
 * null.
 */
package com.tortafen.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.model.NearbyCategory;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;

public class GridAdapter  extends BaseAdapter{
   
	private Context context;
	LayoutInflater inflater;
	ArrayList<NearbyCategory> items = new ArrayList<NearbyCategory>();
	boolean hideGroupBackground = false;
	
	
	public GridAdapter(Context context, ArrayList<NearbyCategory> items) {
		this.context = context;
		// The caller's list is kept by reference and replaces the empty initial list; a null list
		// makes getCount throw.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NearbyCategory item = (NearbyCategory)getItem(position);
		Bitmap iconBitmap = item.getIcon() ;
		int resourceId = item.getId();

		LinearLayout list;
		

		if (convertView == null) {
			
			// Created lazily on the first inflation and reused for later ones.
			if(inflater==null)
				inflater = LayoutInflater.from(context);
			
			list = (LinearLayout)inflater.inflate(R.layout.griditem_text_image, null);
			
			// The background is only cleared when a cell is first inflated; recycled views keep
			// whatever state they were built with.
			if(hideGroupBackground == true)
				clearGroupBackground(list);
		} else {
			
			list = (LinearLayout)convertView;
			
		}

		TextView textView = (TextView)list.findViewById(R.id.grid_text);
		textView.setText(item.getTitle());

		ImageView imageView = (ImageView)list.findViewById(R.id.grid_image);

		setItemImage(imageView, iconBitmap, resourceId);
		
		return list;
	}

	private void clearGroupBackground(LinearLayout item){
		LinearLayout group = (LinearLayout)item.findViewById(R.id.grid_outter_group);
		if(group !=null){
			group.setBackgroundResource(0);
		}	
	}
	private void setItemImage(ImageView imageView, Bitmap iconBitmap, int resourceId){
		
		if (null != iconBitmap)
			imageView.setImageBitmap(iconBitmap);
		else
			imageView.setImageResource(resourceId);
		
	}

	@Override
	public Object getItem(int item) {
		return items.get(item);
	}

	/**
	 * Returns the title of the item at the given position, or an empty string if out of range.
	 */
	public String getItemTitle(int position) {
		
		String name = "";
		
		if (items == null || !(position < items.size()))
			return name;
		
		NearbyCategory item = (NearbyCategory)getItem(position);
		name = item.getTitle();
		
		return name;
	}
	
	@Override
	public long getItemId(int item) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return item;
	}
}
