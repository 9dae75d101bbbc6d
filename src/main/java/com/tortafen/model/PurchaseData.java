package com.tortafen.model;

import java.util.HashMap;

/**
 * An item that can be bought in the app: its index, price, texts, icon and the product id per
 * platform type (see PurchaseManager.getProductID).
 */
public class PurchaseData {

	private final int mIndex;
	public int price;
	public String name;
	public String subName;
	public String desc;
	public HashMap<Integer, String> productMap;
	public int drawableResID;

	public PurchaseData(int index, int price, String name, String subName, String desc,
			HashMap<Integer, String> productMap, int drawableResID) {
		mIndex = index;
		this.price = price;
		this.name = name;
		this.subName = subName;
		this.desc = desc;
		this.productMap = productMap;
		this.drawableResID = drawableResID;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
