package com.tortafen.ui;

import android.content.Context;

import com.tortafen.api.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the promotion feature: the drawables tm_feature_1, tm_feature_2, ... that the app
 * holds, in order, up to the first missing one.
 */
public class IndicatorItems {

	public static List<Integer> getItems(Context context) {
		List<Integer> items = new ArrayList<>();
		for (int i = 1; ; i++) {
			int id = DeviceUtils.DrawableResolver.getDrawableId(context, "tm_feature_" + i);
			if (id == 0)
				break;
			items.add(id);
		}
		return items;
	}
}
