/*
 * Shows a paged image guide after an update. countPortGuides counts the numbered portrait guide
 * drawables, and that count becomes pageCount. setupViews adds one radio indicator per page and
 * hands the ViewFlow a GuideAdapter that looks up each image by prefix and page number. The
 * portrait or landscape image set is chosen from the current orientation, and it is rebuilt at the
 * shown page when the orientation changes. pageCount must be set before setupViews, because both
 * the indicator count and the adapter size depend on it. The landscape set reuses the portrait
 * count.
 */
package com.tortafen.ui.info;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortafen.ActivityUtil;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.ViewFlow;

public class UIInfoVerUpdate extends BaseActivity {
	public static boolean sShowing = false;

	/**
	 * Number of guide pages; the indicator group gets exactly this many children, and every
	 * adapter built here is sized by it.
	 */
	private int pageCount = 0;
	private RadioGroup radioGroup;
	private Button startButton;
	private ViewFlow viewFlow;
	private int loginFrom;
	
	public class GuideAdapter extends BaseAdapter {
		private Context context;
		private int[] imageIds;
		RadioGroup indicatorGroup;
		private LayoutInflater inflater;

		/**
		 * Resolves the ids "drawable/" + prefix + page number, counting from 1. For example, size
		 * 3 with prefix updateinfo_port_ gives updateinfo_port_1 to updateinfo_port_3.
		 * getIdentifier yields 0 for a missing drawable, for instance a landscape image with no
		 * portrait counterpart.
		 */
		public GuideAdapter(Context c, int size, String guideImagesPrefix, RadioGroup indicator) {
			context = c;
			indicatorGroup = indicator;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageIds = new int[size];
			for (int i = 0; i < imageIds.length; i++) {
				imageIds[i] = c.getResources().getIdentifier("drawable/"+guideImagesPrefix+(i+1), null, context.getPackageName());
			}
		}

		@Override
		public int getCount() {
			return imageIds.length;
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
			View view;
			if (convertView == null)
				view = inflater.inflate(R.layout.viewflow_item, null);
			else
				view = convertView;
			ImageView image = (ImageView) view.findViewById(R.id.imgView);
			Button textview = (Button) view.findViewById(R.id.mbtn);
			// Relies on the indicator group having at least getCount() children, which setupViews
			// adds before any adapter exists. The indicator for the page being built is checked
			// and made non-clickable, so tapping it cannot change the checked indicator.
			RadioButton indicator = (RadioButton) indicatorGroup.getChildAt(position);
			indicator.setChecked(true);
			indicator.setClickable(false);

			image.setImageResource(imageIds[position]);
			// Only the last page gets the start label; every earlier page gets the pass label.
			if (position == imageIds.length-1) {
				textview.setText(R.string.btn_update_guide_start);
			} else {
				textview.setText(R.string.btn_update_guide_pass);
			}

			return view;
		}
	}

	/**
	 * Probes updateinfo_port_1, _2, … until one resolves to id 0. With _1 to _3 present, the probe
	 * of 4 fails with i = 4 and the method returns 3. With none present, it returns 0. The
	 * post-increment makes the first probe use 1, and the loop ends only through the break.
	 */
	public static int countPortGuides(Context context) {
		//count how many port guides we have
		int i = 0;
		while (i++ >= 0) {
			String guideImageName="updateinfo_port_"+i;
			int id = DeviceUtils.DrawableResolver.getDrawableId(context, guideImageName);

			if (id == 0)
				break;
		}

		return i-1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPageCount();
		setupViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the adapter for the new orientation at the page the flow is showing.
		int currentPage = viewFlow.getSelectedItemPosition();

		// Orientations other than landscape and portrait leave the current adapter in place.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadLandscapeGuide(currentPage);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadPortraitGuide(currentPage);
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.info_version_update;
	}
	
	@Override
	public void initViews() {
		
		radioGroup = (RadioGroup) findViewById(R.id.radiogroupindic);
		startButton = (Button) findViewById(R.id.mbutton);
		viewFlow = (com.tortafen.ui.ViewFlow) findViewById(R.id.viewflow);
	}

	private void setupViews() {
		
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtil.prepareHome(UIInfoVerUpdate.this);
				
				Intent intent = new Intent(UIInfoVerUpdate.this, UIHome.class);
				intent.putExtra("loginFromWhere", loginFrom);
				// Clearing the task removes this guide from the back stack, so Back from home does
				// not return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		// add radio buttons
		try {
			// The radios must exist before loadLandscapeGuide or loadPortraitGuide runs, since
			// GuideAdapter.getView indexes into this group by page.
			for (int i = 0; i < pageCount; i++) {
				RadioButton radio = new RadioButton(this);
				radio.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
				radioGroup.addView(radio);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Configuration currentConfig = getResources().getConfiguration();
		// These are two separate checks; an undefined orientation matches neither, so no adapter
		// is set.
		if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadLandscapeGuide(0);
		}
		if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadPortraitGuide(0);
		}
	}
	
	private void loadPageCount() {
		pageCount = countPortGuides(this);
	}
	
	private void loadPortraitGuide(int currentPage) {
		
		try {
			// The radio group and start button are handed to the flow again after each new
			// adapter, both here and in the landscape variant.
			viewFlow.setAdapter(new GuideAdapter(this, pageCount, "updateinfo_port_", radioGroup), currentPage, pageCount);
			viewFlow.setRadioButton(radioGroup);
			viewFlow.setBottom(startButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadLandscapeGuide(int currentPage) {
		
		try {
			viewFlow.setAdapter(new GuideAdapter(this, pageCount, "updateinfo_land_", radioGroup), currentPage, pageCount);
			viewFlow.setRadioButton(radioGroup);
			viewFlow.setBottom(startButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Defaults to -1 when the key is absent; the value is passed on to UIHome under the
			// same key.
			loginFrom = savedInstanceState.getInt("loginFromWhere", -1);
		}
	}

	@Override
	public void initListeners() {}
}
