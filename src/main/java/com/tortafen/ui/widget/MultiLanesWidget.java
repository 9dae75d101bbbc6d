/*
 * Shows a row of up to ten lane icons. The constructor inflates the layout into this frame, binds
 * the group and ten image views, and lists the views in slot order. setDisplayLands hides
 * everything, then gives each input code its drawable from LaneIcons in the matching slot, and
 * finally shows the group. Any code outside the mapped set gets a default drawable.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.naviking.std.R;

import java.util.ArrayList;

public class MultiLanesWidget extends FrameLayout {

	Context context;
	ViewGroup rootView;

	LinearLayout lanesGroup;
	ImageView roadOne;
	ImageView roadTwo;
	ImageView roadThree;
	ImageView roadFour;
	ImageView roadFive;
	ImageView roadSix;
	ImageView roadSeven;
	ImageView roadEight;
	ImageView roadNine;
	ImageView roadTen;

	ArrayList<ImageView> roads;

	public MultiLanesWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	void initLayout() {

		// Passing this as the root attaches the inflated views as children of this widget, which
		// is why bindViews can find them on this.
		rootView = (ViewGroup) inflate(getContext(), R.layout.multi_road_widegt, this);

		bindViews(this);

		if (isInEditMode())
			return;

	}

	private void bindViews(View rootView) {
		lanesGroup = (LinearLayout) rootView.findViewById(R.id.lands_group);
		roadOne = (ImageView) rootView.findViewById(R.id.road_one);
		roadTwo = (ImageView) rootView.findViewById(R.id.road_two);
		roadThree = (ImageView) rootView.findViewById(R.id.road_three);
		roadFour = (ImageView) rootView.findViewById(R.id.road_four);
		roadFive = (ImageView) rootView.findViewById(R.id.road_five);
		roadSix = (ImageView) rootView.findViewById(R.id.road_six);
		roadSeven = (ImageView) rootView.findViewById(R.id.road_seven);
		roadEight = (ImageView) rootView.findViewById(R.id.road_eight);
		roadNine = (ImageView) rootView.findViewById(R.id.road_nine);
		roadTen = (ImageView) rootView.findViewById(R.id.road_ten);

		// The list order is the slot order: setDisplayLands places input code i in list entry i.
		roads = new ArrayList<ImageView>();
		roads.add(roadOne);
		roads.add(roadTwo);
		roads.add(roadThree);
		roads.add(roadFour);
		roads.add(roadFive);
		roads.add(roadSix);
		roads.add(roadSeven);
		roads.add(roadEight);
		roads.add(roadNine);
		roads.add(roadTen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void hideAll() {
		lanesGroup.setVisibility(View.GONE);
		roadOne.setVisibility(View.GONE);
		roadTwo.setVisibility(View.GONE);

		roadThree.setVisibility(View.GONE);
		roadFour.setVisibility(View.GONE);
		roadFive.setVisibility(View.GONE);
		roadSix.setVisibility(View.GONE);
		roadSeven.setVisibility(View.GONE);

		roadEight.setVisibility(View.GONE);
		roadNine.setVisibility(View.GONE);
		roadTen.setVisibility(View.GONE);

	}

	public void setDisplayLands(int[] lands_value) {
		// Hiding first stops slots from an earlier, longer array staying visible. For example,
		// showing five lanes and then three leaves slots four and five GONE.
		hideAll();

		// With a null or empty array the whole group stays hidden.
		if (lands_value == null || lands_value.length <= 0)
			return;

		int count = 0;
		// The loop stops at the shorter of the array length and the ten slots, so codes past the
		// tenth are ignored.
		for (count = 0; count < lands_value.length && count < roads.size(); count++) {
			roadOne.setVisibility(View.VISIBLE);
			int id = LaneIcons.getLaneDrawable(lands_value[count]);
			roads.get(count).setImageResource(id);
			roads.get(count).setVisibility(View.VISIBLE);
		}

		for (count = 0; count < lands_value.length - 1 && count < roads.size() - 1; count++) {

		}
		this.lanesGroup.setVisibility(View.VISIBLE);
	}

	public static class LaneIcons {
		/**
		 * Even codes from 20 to 38 map to the "on" drawables and odd codes from 19 to 37 to the
		 * "off" ones. Code 18 maps to laneturn_1_on. Any other value, such as 0 or 39, keeps the
		 * laneturn_1_off default. For example, 23 gives laneturn_9_off and 24 gives laneturn_9_on.
		 */
		public static int getLaneDrawable(int kwdValue) {
			int result = R.drawable.laneturn_1_off;
			switch (kwdValue) {
			case 18:
				result = R.drawable.laneturn_1_on;
				break;
			case 19:
				result = R.drawable.laneturn_3_off;
				break;
			case 20:
				result = R.drawable.laneturn_3_on;
				break;
			case 21:
				result = R.drawable.laneturn_5_off;
				break;
			case 22:
				result = R.drawable.laneturn_5_on;
				break;
			case 23:
				result = R.drawable.laneturn_9_off;
				break;
			case 24:
				result = R.drawable.laneturn_9_on;
				break;
			case 25:
				result = R.drawable.laneturn_10_off;
				break;
			case 26:
				result = R.drawable.laneturn_10_on;
				break;
			case 27:
				result = R.drawable.laneturn_2_off;
				break;
			case 28:
				result = R.drawable.laneturn_2_on;
				break;
			case 29:
				result = R.drawable.laneturn_4_off;
				break;
			case 30:
				result = R.drawable.laneturn_4_on;
				break;
			case 31:
				result = R.drawable.laneturn_7_off;
				break;
			case 32:
				result = R.drawable.laneturn_7_on;
				break;
			case 33:
				result = R.drawable.laneturn_6_off;
				break;
			case 34:
				result = R.drawable.laneturn_6_on;
				break;
			case 35:
				result = R.drawable.laneturn_0_off;
				break;
			case 36:
				result = R.drawable.laneturn_0_on;
				break;
			case 37:
				result = R.drawable.laneturn_8_off;
				break;
			case 38:
				result = R.drawable.laneturn_8_on;
				break;
			}

			return result;
		}

	}
}
