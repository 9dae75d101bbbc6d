/*
 * Reads the map's rotation angle from the native engine, brings it roughly into 0 to 360, and
 * turns a compass ImageView to it. In 3D satellite display, outside guide mode 1, the icon becomes
 * the satellite drawable and is held at 0 degrees. The view tag caches the shown drawable id, so
 * the image is reset only when that id changes.
 */
package com.tortafen.ui.navi;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;

public class CompassRotator {

	/**
	 * 旋轉指北針圖案並回穿角度
	 */
	public static int rotate(ImageView iconView, boolean is3d, int imageResource, int angleInt,
			boolean isSatModeDisplay, int guideMode) {
		int angleToDegrees = EngineApi.MV_GetRotateAngleFor360();
		int currentAngle;
		// One correction step per side: 370 becomes 10 and -30 becomes 330, but 360 stays 360.
		if (angleToDegrees > 360)
			angleToDegrees -= 360;
		if (angleToDegrees < 0)
			angleToDegrees += 360;
		if (is3d && isSatModeDisplay && guideMode != 1) {
			currentAngle = 0;
			if (iconView.getTag() == null || (Integer) iconView.getTag() != R.drawable.icon_sat) {
				iconView.setImageResource(R.drawable.icon_sat);
				iconView.setTag(R.drawable.icon_sat);
			}
		} else {
			currentAngle = angleToDegrees;
			if (iconView.getTag() == null || (Integer) iconView.getTag() != imageResource) {
				iconView.setImageResource(imageResource);
				iconView.setTag(imageResource);
			}
		}
		// set animation
		int pivotX = iconView.getWidth() / 2;
		int pivotY = iconView.getHeight() / 2;
		// Rotates from the caller's previous angle (angleInt) to the new one around the view
		// centre. Duration 0 with fillAfter makes the icon jump to the final angle and keep it
		// there. The returned angle lets a caller pass it back as angleInt on the next call.
		RotateAnimation rotateAnim = new RotateAnimation(angleInt, currentAngle, pivotX, pivotY);
		rotateAnim.setDuration(0);
		rotateAnim.setRepeatCount(2);
		rotateAnim.setFillAfter(true);
		iconView.startAnimation(rotateAnim);
		return currentAngle;
	}
	
}
