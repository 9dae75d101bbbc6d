/*
 * Shows, in a gallery, the JPEG photos that carry a GPS position, and lets the user open one as a
 * point of interest or delete it. refreshPhotoList scans the internal DCIM folder and, when set
 * and different, an external one, one subfolder level deep. It fills three parallel lists of path,
 * file name and position that share indices. The gallery's selection listener keeps mSelIndex in
 * step, and the getters, the delete dialog and the separate confirm screen all read it. Deleting
 * calls clearCache and then onEnter so a rescan happens; otherwise the scan runs only while
 * needRefresh is set.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.model.Position;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.Utility;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UIGPSPhotoList extends UIControl {
	private static final String GPS_PHOTO_PATH = "/sdcard/DCIM/";
	private String GPS_EX_PHOTO_PATH =null;
	private UIPOIInfo mPOIInfoControl;
	private POIInfo mPOIInfo;
	private SPOIData mSPOIData;
	private ArrayList<String> mPhotoArray;
	private ArrayList<String> mPhotoName;
	private ArrayList<Position> mPhotoPosition;
	private TextView mLabelPhotoName;
	/**
	 * This is -1 until the gallery reports a selection, and clearCache and onNothingSelected reset
	 * it to 0. The getters treat any negative or out-of-range value as no photo.
	 */
	private int mSelIndex = -1;
	private int folderCount = 0;
	/**
	 * This is set in init and clearCache, and onEnter rescans only while it is true, so returning
	 * to this screen keeps the old list.
	 */
	private boolean needRefresh;
	private final String TAG = "GPSPhoto";
	/**
	 * Holds the name of the photo whose delete dialog was last opened, or is empty; a further
	 * press on the same photo while it is set opens no second dialog.
	 */
	private String mCurrentDeleteName = "";
	String [] dir = null;
	int photoCount = 0;

	@Override
	protected void init() {
		needRefresh = true;
		mPOIInfoControl = (UIPOIInfo) SceneManager
				.getController(R.layout.info_poi_info);

		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		CompositeButton btnDelete = (CompositeButton) view
				.findViewById(R.id.btn_delete);
		CompositeButton btnBack = (CompositeButton) view
				.findViewById(R.id.btn_back);
		mLabelPhotoName = (TextView) view
				.findViewById(R.id.gallery_gps_photo_name);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity
						.getString(R.string.gpsphoto_title));
				String photoName = getPhotoName();

				if (photoName != null) {
					Log.v(TAG, "Press Delete PhotoName: " + photoName);
					msgDialog.setMessageBody(activity
							.getString(R.string.gpsphoto_confirm)
							+ photoName.substring(0, photoName.length() - 4)
							+ "?");
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							mCurrentDeleteName = "";
							msgDialog.dismiss();
						}
					});
					msgDialog.setPositiveButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							try{
								String photoPath = getPhotoPath();

								if (photoPath != null) {
									File f = new File(photoPath);
									final boolean bHasDelete = f.delete();
									mCurrentDeleteName = "";

									if (bHasDelete == false) {
										Toast.makeText(
												NaviKing.getInstance(),
												NaviKing.getInstance()
														.getString(
																R.string.gpsphoto_cant_delete),
												Toast.LENGTH_LONG).show();
									}
									msgDialog.dismiss();
									// clearCache sets needRefresh, so the onEnter call right after
									// it rescans the folders and rebuilds the gallery without the
									// deleted file, with the selection back at index 0.
									clearCache();
									onEnter();
								} else {
									Log.v(TAG, "Photo path is null,do nothing");
								}
							}catch(NullPointerException e)
							{
								e.printStackTrace();
							}
						}
					});
					// Cancel, and a confirm that finds a path, reset the name to empty, which lets
					// the next press on this photo open the dialog again.
					if (!mCurrentDeleteName.equals(photoName))
						msgDialog.show();

					mCurrentDeleteName = photoName;
				} else {
					Log.v(TAG, "Photo name is null,do nothing");
				}

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		Log.v(TAG, "onEnter()");

		if (needRefresh) {
			refreshPhotoList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public void clearCache() {
		mSelIndex = 0;
		needRefresh = true;
	}

	public String getPhotoPath() {
		if (mSelIndex < 0)
			return null;

		String photoPath = null;
		try {
			photoPath = mPhotoArray.get(mSelIndex);
		} catch (IndexOutOfBoundsException e) {
			photoPath = null;
		}

		return photoPath;
	}

	public String getPhotoName() {
		if (mSelIndex < 0)
			return null;

		String photoName = null;
		try {
			photoName = mPhotoName.get(mSelIndex);
		} catch (IndexOutOfBoundsException e) {
			photoName = null;
		}
		return photoName;
	}

	/**
	 * Returns the folder-relative prefixes to search. The first is an empty string for the folder
	 * itself, added only when the folder has at least one entry; then comes each subdirectory not
	 * starting with a dot, with a trailing slash. For a DCIM holding Camera and .thumbnails the
	 * result is ["", "Camera/"], and deeper folders are not visited.
	 */
	public ArrayList<String> folderScan(String path) {
		File file = new File(path);
		ArrayList<String> subpath = new ArrayList<String>();

		if (file.isDirectory()) {
			final File[] array = file.listFiles();
			for (int i = 0; array != null && i < array.length; i++) {
				try {
					if (i == 0) {
						subpath.add("");
						// folderCount adds up across both scans and is reset only in
						// refreshPhotoList.
						folderCount++;
					}
					final File f = array[i];
					if (f.isDirectory()) {

						final String name = f.getName();
						boolean bIncludePreDot = name.startsWith(".");

						if (bIncludePreDot == false) {
							subpath.add(name + "/");
							folderCount++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return subpath;
		} else {
			return subpath;
		}
	}

	private void refreshPhotoList() {
		photoCount=0;
		folderCount = 0;
		// Replacing all three lists before scanning keeps their indices aligned with the adapter
		// built below.
		mPhotoArray = new ArrayList<String>();
		mPhotoName = new ArrayList<String>();
		mPhotoPosition = new ArrayList<Position>();

		getGPSPhotoList(GPS_PHOTO_PATH);
		// The external folder is compared before /DCIM/ is appended, and it is then scanned under
		// its own DCIM subfolder.
		GPS_EX_PHOTO_PATH = DataDirectoryHelper.GetPhotoExtFolder();
		if(GPS_EX_PHOTO_PATH!=null)
		{
			if(GPS_EX_PHOTO_PATH.equals(GPS_PHOTO_PATH) == false)
			{
				GPS_EX_PHOTO_PATH = GPS_EX_PHOTO_PATH + "/DCIM/";
				getGPSPhotoList(GPS_EX_PHOTO_PATH);
			}
		}

		Gallery gallery = (Gallery) view.findViewById(R.id.gallery_gps_photo);
		gallery.setAdapter(new MyImageAdapter(activity, mPhotoArray));

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				itemSelected(position);
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelIndex = arg2;

				if (mLabelPhotoName != null) {
					mLabelPhotoName.setText(mPhotoName.get(mSelIndex));
				}
				updateItemCounter();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

				mSelIndex = 0;

				if (mLabelPhotoName != null) {
					mLabelPhotoName.setText("");
				}
				updateItemCounter();
			}

		});

		// Reapplies the stored index while it is below the item count, so after a delete the
		// gallery opens at index 0.
		if (mSelIndex < gallery.getCount()) {
			gallery.setSelection(mSelIndex);
		}
		// photoCount counts only photos that passed the position filter, so a folder of JPEGs
		// without GPS data still shows the empty message, naming each folder that was scanned.
		if (photoCount == 0) {
			TextView tvNoPhoto = (TextView) view
					.findViewById(R.id.label_no_photos);
			String resultString;
			if (GPS_EX_PHOTO_PATH != null
					&& !GPS_EX_PHOTO_PATH.equals(GPS_PHOTO_PATH)) {
				resultString = GPS_PHOTO_PATH + "," + GPS_EX_PHOTO_PATH;
			} else
				resultString = GPS_PHOTO_PATH;
			tvNoPhoto.setText(resultString
					+ activity.getString(R.string.gpsphoto_no_photo));
			tvNoPhoto.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.INVISIBLE);
			// btnDelete left key
			CompositeButton btnDelete = (CompositeButton) view
					.findViewById(R.id.btn_delete);
			btnDelete.setVisibility(View.INVISIBLE);
			// Item Counter
			TextView tvIndexCount = (TextView) view
					.findViewById(R.id.list_index_count);
			tvIndexCount.setVisibility(View.INVISIBLE);

			if (mLabelPhotoName != null) {
				mLabelPhotoName.setText("");
			}
		} else {
			TextView tvNoPhoto = (TextView) view
					.findViewById(R.id.label_no_photos);
			tvNoPhoto.setText(GPS_PHOTO_PATH
					+ activity.getString(R.string.gpsphoto_no_photo));
			tvNoPhoto.setVisibility(View.INVISIBLE);
			gallery.setVisibility(View.VISIBLE);
			// btnDelete left key
			CompositeButton btnDelete = (CompositeButton) view
					.findViewById(R.id.btn_delete);
			btnDelete.setVisibility(View.VISIBLE);
			// Item Counter
			TextView tvIndexCount = (TextView) view
					.findViewById(R.id.list_index_count);
			tvIndexCount.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Appends every .jpg, in any letter case, from the folder and its first-level subfolders whose
	 * GPS reading has neither latitude nor longitude equal to zero. It adds to the position, path
	 * and name lists together, so one index addresses all three.
	 */
	private void getGPSPhotoList(String gpsFolderPath)
	{
		File rootFolder = new File(gpsFolderPath);

		if (rootFolder.exists()) {
			ArrayList<String> subdir = folderScan(gpsFolderPath);

			Iterator<String> it = subdir.iterator();
			String subdirPath = null;

			while (it.hasNext()) {
				subdirPath = it.next();
				dir = new File(gpsFolderPath + subdirPath).list();

				if (dir != null) {
					for (int i = 0; i < dir.length; i++) {
						String fileType = dir[i].toLowerCase();

						if (fileType.endsWith(".jpg")) {
							try {
								String path = gpsFolderPath+subdirPath+dir[i];
								File file = new File(path);

								// A null result, or any exception while reading the file, skips
								// only that photo and the scan goes on.
								float[] latlon = Utility.getGpsLocation(file);

								if (latlon != null) {
									float lat = latlon[0];
									float lon = latlon[1];
									boolean result = true;

									// Skip photos without a usable position
									if (lat == 0 || lon == 0) {
										result = false;
									}

									if (result) {
										mPhotoPosition.add(new Position(lat,
												lon));
										mPhotoArray.add(gpsFolderPath+subdirPath + dir[i]);
										mPhotoName.add(dir[i]);
										photoCount++;
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	private void updateItemCounter() {
		TextView tvIndexCount = (TextView) view
				.findViewById(R.id.list_index_count);

		if (tvIndexCount != null) {
			// Shows a one-based position; for example, index 2 among five photos reads 3/5.
			tvIndexCount.setText((mSelIndex + 1) + "/" + mPhotoArray.size());
		}
	}

	/**
	 * Packages the tapped photo as a point of interest of type 6, hands it to the POI info
	 * screen's controller and then switches to that screen.
	 */
	private void itemSelected(int position) {
		mSelIndex = position;

		mPOIInfo = new POIInfo() {
			{
				poiType = 6;
				poiTitle = activity.getString(R.string.gpsphoto_title);
				gpsPhotoPath = mPhotoArray.get(mSelIndex);
			}
		};

		mSPOIData = new SPOIData() {
			{
				Name = mPhotoName.get(mSelIndex).toString()
						.substring(0,
								mPhotoName.get(mSelIndex).toString().length() - 4);
				SubBranch = new String("");
				address = new String("");
				tel = new String("");
				// Degrees are scaled by a million and truncated to int, so 25.5 becomes 25500000.
				Lat = (int) (mPhotoPosition.get(mSelIndex).Lat * 1E6);
				Lon = (int) (mPhotoPosition.get(mSelIndex).Lon * 1E6);
			}
		};

		mPOIInfoControl.setPOIInfo(mPOIInfo);
		mPOIInfoControl.setSPOIData(mSPOIData);

		SceneManager.setUIView(R.layout.info_poi_info);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);

			// Back runs the back button's listener, which returns to the info main layout, and the
			// key is consumed even when the button is hidden or disabled.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack
						.getOnClickListener();

				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}

			consumed = true;
		} else {
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}

	/**
	 * Serves gallery images from the path list and caches each decoded bitmap in a slot per
	 * position, clearing slots far from the one being shown.
	 */
	public class MyImageAdapter extends BaseAdapter {

		private List<String> lis;
		int mGalleryItemBackground;
		private Context mContext;
		private Bitmap bmArray[];

		public MyImageAdapter(Context c, List<String> list) {
			mContext = c;
			lis = list;
			bmArray = new Bitmap[list.size()];

			TypedArray a = mContext.obtainStyledAttributes(com.tortafen.naviking.std.R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return lis.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = null;

			// Items are square, sized to the smaller side of the gallery's layout parameters.
			int dim = Math.min(parent.getLayoutParams().height, parent
					.getLayoutParams().width);

			if (convertView == null) {
				i = new ImageView(mContext);

				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new Gallery.LayoutParams(dim, dim));
				i.setBackgroundResource(mGalleryItemBackground);
			} else {
				i = (ImageView) convertView;
			}

			// Decodes twice: a first pass at sample size 32 estimates the full image size, and a
			// second uses a sample size chosen from that estimate so the image comes out near dim.
			if (bmArray[position] == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				int samplesize = 32;

				options.inSampleSize = samplesize;
				Bitmap bm = BitmapFactory.decodeFile(lis.get(position), options);
				// A file that cannot be decoded shows an empty item and is not cached, so the
				// decode is tried again the next time this position is shown.
				if (bm == null) {
					i.setImageBitmap(null);
					return i;
				}
				int org_height = bm.getHeight() * samplesize;
				int org_width = bm.getWidth() * samplesize;
				// For a 2048x1536 photo and a dim of 200, the first pass gives 64x48, estimated
				// back to 2048x1536. rate is the larger of 1536/200+1 = 8 and 2048/200+1 = 11, and
				// 11 is then rounded up to the even value 12.
				int rate = org_height / dim + 1;

				if (org_width / dim + 1 > rate)
					rate = org_width / dim + 1;

				rate = rate + (rate % 2);
				options.inSampleSize = rate;
				bmArray[position] = BitmapFactory.decodeFile(lis.get(position),
						options);
				int k;
				// Runs only for positions above 5. It clears the run of cached bitmaps that starts
				// five before and walks back, and the run that starts five after and walks
				// forward. Each walk stops at the first empty slot.
				if (position - 5 > 0) {
					for (k = position - 5; k >= 0; k--) {
						if (bmArray[k] != null)
							bmArray[k] = null;
						else
							break;
					}
					for (k = position + 5; k < bmArray.length; k++) {
						if (bmArray[k] != null)
							bmArray[k] = null;
						else
							break;
					}
				}
			}

			i.setImageBitmap(bmArray[position]);
			return i;
		}
	}
}
