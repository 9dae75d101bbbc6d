/*
 * Shows the navigation engine's current signposts on a two-slot board, each slot holding a text
 * and an arrow image. showImage asks the engine for signpost data by index: with one signpost it
 * picks the left or right slot from its turn type and hides the other, otherwise it fills the left
 * slot from index 0 and the right from index 1. Text styling comes from SignBoardHelper, and known
 * highway substrings are overlaid with icon spans whose bitmaps, sized to the text line height,
 * are cached by resource and alpha in a static weak map.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.geo.SignBoardHelper;

import java.util.WeakHashMap;

import kr.co.evvovo.engine.struct.SIGNPOST_GUIDEINFO;

public class SignBoardView extends LinearLayout {
	TextView leftText;
	ImageView leftDirection;
	TextView rightText;
	ImageView rightDirection;

	public SignBoardView(Context context) {
		super(context);
		init();
	}

	public SignBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SignBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), getResLayout(), this);
		bindViews();
	}

	private void bindViews() {
		leftText = (TextView) findViewById(R.id.signboard_left_text);
		leftDirection = (ImageView) findViewById(R.id.signboard_left_direct);
		rightText = (TextView) findViewById(R.id.signboard_right_text);
		rightDirection = (ImageView) findViewById(R.id.signboard_right_direct);
	}

	public void showImage(int realPostCount) {
		if (realPostCount == 1) {
			showTurnSignposts();
		} else {
			showSignpostPair(realPostCount);
		}
	}
	
	private void showSignpostPair(int realPostCount) {
		// i runs to the smaller of realPostCount and 1: a count of 0 fills only the left slot, 2
		// or more fills both; a slot that is not filled keeps its earlier content.
		for (int i = 0; (i <= realPostCount) && (i < 2); i++) {
			
			boolean isLeftGuide = (i==0) ? true : false;
			SIGNPOST_GUIDEINFO signpost = new SIGNPOST_GUIDEINFO();
			// The engine writes into the supplied struct instead of returning one.
			EngineApi.GUIDE_GetCurrSignpostInfoAt(i, signpost);
			
			if (isLeftGuide) {
				fillSignpost(signpost, leftText, leftDirection);
			} else {
				fillSignpost(signpost, rightText, rightDirection);
			}
		}
	}
	
	private void showTurnSignposts() {
		SIGNPOST_GUIDEINFO signpost = new SIGNPOST_GUIDEINFO();
		EngineApi.GUIDE_GetCurrSignpostInfoAt(0, signpost);
		boolean determineShowLeft;
		
		if (signpost != null) {
			int signTurn = signpost.turn_type;
			// These turn types are shown on the left side
			switch (signTurn) {
			case 1:
			case 2:
			case 8:
			case 9:
				determineShowLeft = true;
				break;
			default:
				// Every other turn type, 0 included, goes to the right slot.
				determineShowLeft = false;
			}
		} else {
			determineShowLeft = false;
		}
		
		if (determineShowLeft) {
			fillSignpost(signpost, leftText, leftDirection);
			// The other slot is hidden using the same signpost's text.
			hideSignpost(signpost, rightText, rightDirection);
		} else {
			fillSignpost(signpost, rightText, rightDirection);
			hideSignpost(signpost, leftText, leftDirection);
		}
	}
	
	private void fillSignpost(SIGNPOST_GUIDEINFO sp, TextView tv, ImageView img) {

		// An inactive signpost gets 0.6 view alpha and an icon alpha of 100 out of 255.
		boolean isActive = sp.is_active;
		
		SignBoardHelper signboardHelper = new SignBoardHelper(sp);
		String text = signboardHelper.getSignboardText();
		float alpha = getAlphaFor(isActive);
		boolean isTurning = signboardHelper.isNoTurn();
		int textColorResId = signboardHelper.getColorResId();

		img.setImageResource(signboardHelper.getExitArrowResId());
		img.setAlpha(alpha);
		// The arrow is removed from layout (GONE) when the helper's isNoTurn is true.
		img.setVisibility(isTurning ? View.GONE : View.VISIBLE);
		tv.setTextColor(getContext().getResources().getColor(textColorResId));
		tv.setVisibility(View.VISIBLE);

		// The line height is passed so each icon is drawn as a square one text line tall.
		SpannableString spannableText = buildSpannableText(text, isActive, tv.getLineHeight());
		tv.setText(spannableText);
		tv.setLines(2);
		
	}
	
	void hideSignpost(SIGNPOST_GUIDEINFO sp, TextView tv, ImageView img) {
		SignBoardHelper signboardHelper = new SignBoardHelper(sp);
		String text = signboardHelper.getSignboardText();
		
		// Only text of up to 4 characters is kept in the hidden view
		if (text.length() <= 4) {
			tv.setText(text);
		} else {
			tv.setText("");
		}
		// INVISIBLE keeps the hidden slot's size, so the visible slot stays in place.
		tv.setVisibility(View.INVISIBLE);
		
		img.setVisibility(View.INVISIBLE);
	}
	
	private SpannableString buildSpannableText(String text, boolean isActive, int lineHeight) {
		SpannableString spannable = new SpannableString(text);
		
		// Replace string with icon.
		for (String str : SignBoardHelper.getHighwayIconMap().keySet()) {

			// Each map key found gets its own spans; when two keys overlap in the text, both sets
			// of spans are applied.
			if (text.contains(str)) {
				int iconResId = SignBoardHelper.getHighwayIconMap().get(str);

				applyIconSpans(spannable, text, str, iconResId, isActive, lineHeight);
			}
		}

		return spannable;
	}
	
	private void applyIconSpans(SpannableString spannable, String text, String replaceString, int replaceResId, boolean isActive, int lineHeight) {
		try {
			int start = 0;
			int end;
			int idx;

			do {
				// The caller checked that the key occurs, so the first idx is at least 0. For text
				// "A1 A1" and key "A1": spans cover 0 to 2, then 3 to 5, after which indexOf
				// returns -1 and the loop ends.
				idx = text.indexOf(replaceString, start);
				end = idx + replaceString.length();
				int iconAlpha = getIconAlpha(isActive);
				
				// Item here is already scaled.
				BitmapDrawable temp = SignpostIconCache.getIcon(getContext(), replaceResId, iconAlpha, lineHeight);
				// A null icon means decoding ran out of memory, so no more spans are added for
				// this key.
				if (temp == null) {
					break;
				}
				ImageSpan icon = new ImageSpan(temp);
				spannable.setSpan(icon, idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end;
			} while (text.indexOf(replaceString, start) > 0);
		} catch (Exception e) {
			// Any exception is printed and the remaining spans for this key are skipped; the spans
			// already set stay.
			e.printStackTrace();
		}
	}
	
	/* @formatter:off */
	private int getResLayout(){
		return R.layout.map_group_signboard;
	}

	float getAlphaFor(boolean isActive) {
		return isActive ? 1.0f : 0.6f;
	}
	
	int getIconAlpha(boolean isActive) {
		return isActive ? 255 : 100;
	}
	
	private static class SignpostIconCache {
		/**
		 * Created lazily on the first lookup and shared by every SignBoardView.
		 */
		static WeakHashMap<String, BitmapDrawable> cache;

		private static BitmapDrawable getIcon(Context context, int imgResId, int alpha, int lineHeight) {
			// Initialize cache if needed
			if(cache==null)
				cache = new WeakHashMap<String, BitmapDrawable>();
			
			BitmapDrawable resultIcon = null;
			// Resource 42 with alpha 100 gives the key "42,100"; the line height is not part of
			// the key, so a cached icon keeps the bounds from when it was made.
			String key = makeKey(imgResId, alpha);
			
			// Check cache first
			resultIcon = cache.get(key);
			if(resultIcon==null){
				try {
		
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgResId);
					resultIcon = new BitmapDrawable(bitmap);
					resultIcon.setAlpha(alpha);
					// The bounds form a lineHeight square whatever the bitmap's aspect ratio.
					resultIcon.setBounds(0, 0, lineHeight, lineHeight);
		
					cache.put(key, resultIcon);
					
				}catch (OutOfMemoryError ex){
					// On out of memory nothing is cached and null is returned.
					ex.printStackTrace();
				}
			}
			return resultIcon;
		}

		private static String makeKey(int imgResId, int alphaPercentage) {
			return String.valueOf(imgResId) + "," + String.valueOf(alphaPercentage);
		}
	}
}
