/*
 * Pages through POI photos. restoreState reads the photo list, start index, expected total, ubcode
 * and trip flag, and showPhotos displays any list at once. When more than ten photos are expected,
 * or the screen came from a trip, a PictureInfoTask fetches the list and replaces it in the same
 * adapter. The title shows the position over a total. Each page loads its large image
 * asynchronously, and tapping the image toggles the overlay text and the action bar.
 */
package com.tortafen.ui.info;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.PhotoResult.PhotoItem;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.ListCallback;
import com.tortafen.utility.ListItemAdapter;
import com.tortafen.widget.PictureInfoTask;
import com.tortafen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class UIPOIPhotoViewer extends BaseActivity{
	ViewPager pager;
	PhotoPagerAdapter adapter;
	
	ArrayList<PhotoItem> photoList;
	/**
	 * -1 when the extra is missing; showCurrentPhoto then leaves the pager at its first page.
	 */
	int photoIndex = 0;
	int maxCount = 0;
	String ubcode;
	boolean fromTrip = false;

	PictureInfoTask photoLoadTask;
	
	void updateTitle(int position){
		//if loaded all photos from trip, show the loaded number instead of photo count
		int loadedPhotoCount = (photoList != null) ? photoList.size() : 0;
		// Example: position 2 with maxCount 25, not from a trip, gives "(3/25)". From a trip with
		// 12 loaded, it gives "(3/12)".
		int photoCountToShow = fromTrip ? loadedPhotoCount : maxCount;
		
		String mainTitle = getString(R.string.ui_name_info_photo_viewer) + " (" + (position+1) + "/" + photoCountToShow + ")";
		setTitle(mainTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The trip intent carries no list, so showPhotos returns early there and the adapter stays
		// null until the remote load arrives.
		showPhotos(photoList);
		loadRemotePhotos();
	}

	private void loadRemotePhotos() {
		if (ubcode == null) return;

		// with more than 10 photos, or when opened from a trip, load the full photo list
		final int LOCAL_PHOTO_COUNT = 10;
		// Example: maxCount 10 from a non-trip start skips the fetch, while 11 triggers it.
		if (maxCount > LOCAL_PHOTO_COUNT || fromTrip) {
			photoLoadTask = new PictureInfoTask(this, ubcode, maxCount, new ListCallback() {
				
				@Override
				public void onItemsLoaded(ArrayList<PhotoItem> result) {
					// The result is copied into a new list before it replaces the shown photos.
					photoList = new ArrayList<PhotoItem>(result);
					showPhotos(photoList);
				}
			});
			// Each fetch runs on a newly created cached thread pool.
			photoLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	@Override
	public void initViews() {
		super.initViews();

		pager =  (ViewPager) findViewById(R.id.view_pager);
	}

	void showPhotos(ArrayList<PhotoItem> result) {
		// A null list changes nothing, not even the title.
		if (result == null) return;
		photoList = result;

		if (photoList != null) {
			// Only the first non-null list creates the adapter and jumps to photoIndex. Later
			// lists swap the adapter's data in place and keep the current page.
			if (adapter == null) {
				adapter = new PhotoPagerAdapter(this, photoList);
				pager.setAdapter(adapter);
				showCurrentPhoto();
			} else {
				adapter.setPhotos(photoList);
				adapter.notifyDataSetChanged();
			}
		}

		updateTitle(pager.getCurrentItem());
	}

	void showCurrentPhoto() {
		if (photoIndex != -1) {
			pager.setCurrentItem(photoIndex);
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_photo_viewer);
	}

	/**
	 * The extras use the keys restoreState reads. No trip flag is written, so it restores as
	 * false; note that the argument order differs from newTripPhotoIntent.
	 */
	public static Intent newPhotoIntent(Activity context, ArrayList<PhotoItem> photos, String ubcode, int maxCount, int photoIndex) {
		Intent intent = new Intent(context, UIPOIPhotoViewer.class);
		intent.putExtra("mPhotoDatas", photos);
		intent.putExtra("photo_index", photoIndex);
		intent.putExtra("photo_max_count", maxCount);
		intent.putExtra("photo_ubcode", ubcode);

		return intent;
	}

	/**
	 * No photo list is passed, so photos appear only after loadRemotePhotos, which runs here
	 * whenever fromTrip is true and ubcode is non-null.
	 */
	public static Intent newTripPhotoIntent(Activity context, String ubcode, int photoIndex, int maxCount, boolean fromTrip) {
		Intent intent = new Intent(context, UIPOIPhotoViewer.class);
		intent.putExtra("photo_ubcode", ubcode);
		intent.putExtra("photo_index", photoIndex);
		intent.putExtra("photo_max_count", maxCount);
		intent.putExtra("photo_from_trip", fromTrip);

		return intent;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// The bundle is read without a null check, using the keys written by newPhotoIntent and
		// newTripPhotoIntent.
		photoList = savedInstanceState.getParcelableArrayList("mPhotoDatas");
		photoIndex = savedInstanceState.getInt("photo_index", -1);
		maxCount = savedInstanceState.getInt("photo_max_count", -1);
		ubcode = savedInstanceState.getString("photo_ubcode", null);
		fromTrip = savedInstanceState.getBoolean("photo_from_trip", false);
	}

	@Override
	public void initListeners() {
		pager.setOnPageChangeListener(pageListener);
	}

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			updateTitle(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int position) {}
	};

	private class PhotoPagerAdapter extends PagerAdapter {

		ArrayList<PhotoItem> photos = null;
		Context context;

		public PhotoPagerAdapter(Context context, ArrayList<PhotoItem> photos) {
			this.context = context;
			setPhotos(photos);
		}

		public void setPhotos(ArrayList<PhotoItem> photos) {
			this.photos = photos;
		}

		//Return total of photo count
		@Override
		public int getCount() {
			return (photos != null) ? photos.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the RelativeLayouts that instantiateItem returns.
			return view == ((RelativeLayout) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout layoutData = (RelativeLayout) ListItemAdapter.inflateView(context, R.layout.pager_photo_info);
			
			final RelativeLayout reviewSuggestTime = (RelativeLayout) layoutData.findViewById(R.id.info_review_suggest_time);
			
			// A null item leaves the inflated page blank, but it is still added to the pager.
			PhotoItem item = photos.get(position);
			if (item != null) {
				//region init views
				final TextView viewer_date = (TextView) layoutData.findViewById(R.id.info_viewer_date);
				final TextView viewer_user = (TextView) layoutData.findViewById(R.id.info_viewer_user);
				final TextView viewer_title = (TextView) layoutData.findViewById(R.id.info_viewer_title);
				final TextView viewer_description = (TextView) layoutData.findViewById(R.id.info_viewer_description);
				final ImageView viewer_photo = (ImageView) layoutData.findViewById(R.id.info_viewer_photo);
				
				viewer_photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles only between VISIBLE and INVISIBLE; any other visibility matches
						// neither case and the tap does nothing. Date and user follow the panel,
						// and the action bar hides and shows with it.
						int visibility = reviewSuggestTime.getVisibility();
						
						ActionBar actionBar = getActionBar();
						switch(visibility) {
						case View.VISIBLE:
							reviewSuggestTime.setVisibility(View.INVISIBLE);
							viewer_date.setVisibility(View.GONE);
							viewer_user.setVisibility(View.GONE);
							
							actionBar.hide();
							break;
							
						case View.INVISIBLE:
							reviewSuggestTime.setVisibility(View.VISIBLE);
							viewer_date.setVisibility(View.VISIBLE);
							viewer_user.setVisibility(View.VISIBLE);
							
							actionBar.show();
							break;
						}
						
					}
				});
				//endregion

				String picPath = AppUtils.replaceTestHost(item.getImgUrlLarge());
				new ImageLoadTask(UIPOIPhotoViewer.this, viewer_photo, picPath).executeOnExecutor(Executors.newCachedThreadPool());

				viewer_date.setText(item.getTime());
				viewer_user.setText(item.getUsername());
				
				// Null or empty remarks hide both title and description; otherwise both show the
				// same remarks text.
				boolean remarksIsNull = (item.getRemarks() == null || item.getRemarks().equals(""));
				
				if (remarksIsNull) {
					viewer_title.setVisibility(View.GONE);
					viewer_description.setVisibility(View.GONE);
					
				} else {
					viewer_title.setVisibility(View.VISIBLE);
					viewer_description.setVisibility(View.VISIBLE);
					
					viewer_title.setText(item.getRemarks());
					viewer_description.setText(item.getRemarks());
				}
			}

			((ViewPager) container).addView(layoutData, 0);

			return layoutData;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

	}
	
	@Override
	protected void onDestroy() {
		if (photoLoadTask != null) {
			// Cancels the pending remote load on destroy, interrupting it if it is running.
			photoLoadTask.cancel(true);
			photoLoadTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a stop, the title falls back to maxCount instead of the loaded count, and a later
		// loadRemotePhotos no longer counts as a trip load.
		fromTrip = false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_poi_photo_viewer;
	}

}
