/*
 * Shows a POI's photos as a grid of square thumbnails and opens a viewer when one is tapped.
 * onCreate binds whatever photos are already held. When ubcode is set and maxCount exceeds 10, it
 * also starts a PictureInfoTask, whose callback replaces photoDatas and rebinds the grid.
 * createIntent writes the same keys that restoreState reads. bindGrid picks 4 columns in portrait
 * and 6 in landscape, sizes thumbnails to match, and runs again on configuration changes.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.PhotoResult.PhotoItem;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.ListCallback;
import com.tortafen.widget.PictureInfoTask;

import java.util.ArrayList;

public class UiInfoPoiPhotoList extends BaseActivity {

	GridView gridView;

	ArrayList<PhotoItem> photoDatas;
	String ubcode;

	int maxCount = 0;
	int thumbnailSize = 50;

	PictureInfoTask photoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindGrid(photoDatas);
		loadPhotoList();
	}

	private void loadPhotoList() {
		try {

			if (ubcode == null)
				return;

			// Only more than 10 photos triggers a fetch; otherwise the grid keeps the photos
			// already held.
			if (maxCount > 10) {
				photoTask = new PictureInfoTask(this, ubcode, maxCount,
						new ListCallback() {

							@Override
							public void onItemsLoaded(
									ArrayList<PhotoItem> items) {
								// Each load makes a new list and a new adapter; the adapter keeps
								// its own reference to the list.
								photoDatas = new ArrayList<PhotoItem>(items);
								bindGrid(photoDatas);
							}

						});
				photoTask.execute();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void bindGrid(ArrayList<PhotoItem> photoDatas) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(6);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(4);
		}

		computeThumbnailSize();
		PhotoGridAdapter photoAdapter = new PhotoGridAdapter(this, photoDatas,
				ubcode, thumbnailSize);
		gridView.setAdapter(photoAdapter);

	}

	@Override
	public int getLayoutResId() {
		return R.layout.info_poi_photo_list;
	}

	@Override
	public void findViews() {
		super.findViews();
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void bindListeners() {

	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Keys match createIntent's extras. maxCount falls back to -1 and ubcode to null when they
		// are absent.
		photoDatas = savedInstanceState.getParcelableArrayList("mPhotoDatas");
		maxCount = savedInstanceState.getInt("photo_max_count", -1);
		ubcode = savedInstanceState.getString("photo_ubcode", null);
	}

	public static android.content.Intent createIntent(Activity activity,
			ArrayList<PhotoItem> photoDatas, String ubcode, int maxCount) {
		Intent i = new Intent(activity, UiInfoPoiPhotoList.class);
		i.putExtra("mPhotoDatas", photoDatas);
		i.putExtra("photo_max_count", maxCount);
		i.putExtra("photo_ubcode", ubcode);
		return i;
	}

	public class PhotoGridAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<PhotoItem> photos;
		private String ubcode;

		private int size;

		public PhotoGridAdapter(Context context,
				ArrayList<PhotoItem> photoDatas, String ubcode, int size) {
			this.context = context;
			photos = photoDatas;
			this.ubcode = ubcode;
			this.size = size;

		}

		@Override
		public int getCount() {
			// The cell count is maxCount, not the list size. Cells past the loaded photos keep the
			// default image and ignore taps.
			return maxCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int postion, View convertView,
				ViewGroup parent) {
			ImageView photoView = (ImageView) recycleView(convertView);
			if (photoView == null) {
				photoView = new ImageView(context);
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			// Resets to the default image and clears the URL tag every time, because a recycled
			// view may still show another cell's photo, or get it from that cell's earlier load.
			photoView.setImageResource(R.drawable.photo_default);
			photoView.setTag(null);
			photoView.setVisibility(View.VISIBLE);
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same bound as below, since cells may outnumber photos.
					if (postion < photos.size()) {
						openViewer(postion);
					}
				}
			});
			if (postion < photos.size()) {
				String url = photos.get(postion).getImgUrlSmall();
				new ImageLoadTask(UiInfoPoiPhotoList.this, photoView, url)
						.execute();
			}

			return photoView;
		}

		/**
		 * Reuses the given view, or creates a square thumbnail view when it is null.
		 */
		View recycleView(View v) {
			// New cells get fixed size-by-size layout params; a recycled view keeps the params it
			// already has.
			if (v == null) {
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				return iv;
			} else {
				return v;
			}
		}

		public void openViewer(int position) {

			int total = photos.size();

			// The photos, ubcode, total count and tapped position go to the viewer, and context is
			// cast to Activity to build the intent.
			Intent intent = UIPOIPhotoViewer.newPhotoIntent((Activity)context, photos, ubcode, total, position);
			context.startActivity(intent);
			
		}
	}

	void computeThumbnailSize() {
		int width = DeviceUtils.getDisplayMetrics(this).widthPixels;
		int column = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4
				: 6;
		// The extra 0.1 column leaves a margin. A 1080-pixel width in portrait gives 1080 / 4.1 =
		// 263.4, so 263; 1920 in landscape gives 1920 / 6.1 = 314.75, so 314.
		thumbnailSize = (int) ((float) width / (column + 0.1));

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the adapter so the columns and thumbnail size follow the new orientation.
		bindGrid(photoDatas);
	}

	@Override
	public String getPageName() {
		return "POI 所有照片";
	}

}
