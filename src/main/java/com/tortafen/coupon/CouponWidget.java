package com.tortafen.coupon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The coupon pop-up: a coupon's icon and text, slid in when a coupon near the user arrives. A tap
 * on it runs the click listener CouponService sets.
 */
public class CouponWidget extends LinearLayout {

	/** Icon size in pixels for each screen class of Utils.SystemInfoUtils.GetScreenSize. */
	public static final HashMap<Integer, Integer> KV_IMG_SIZE = new HashMap<Integer, Integer>();

	static {
		KV_IMG_SIZE.put(1, 36);
		KV_IMG_SIZE.put(2, 48);
		KV_IMG_SIZE.put(3, 60);
		KV_IMG_SIZE.put(4, 72);
		KV_IMG_SIZE.put(5, 90);
		KV_IMG_SIZE.put(6, 115);
		KV_IMG_SIZE.put(7, 162);
	}

	private static String sAppID = "";

	private final ImageView mIcon;
	private final TextView mText;

	public CouponWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		sAppID = context.getPackageName();
		mIcon = new ImageView(context);
		mText = new TextView(context);
		addView(mIcon);
		addView(mText);
		setVisibility(View.GONE);
	}

	/** The id of the app the coupons are asked for. */
	public static String GetAppID() {
		return sAppID;
	}

	public void show(Activity activity, Bitmap bmp, String desc) {
		mIcon.setImageBitmap(bmp);
		mText.setText(desc);
		setVisibility(View.VISIBLE);
		startAnimation(CouponManager.sAniShow);
	}
}
