/*
 * A plain data holder for one list row: icon resource ids, up to five text strings, an optional
 * bitmap, and assorted flags and counters. Each constructor fills a different subset of fields and
 * leaves the rest at their defaults. Int ids default to -1, strings to null, and tag and order to
 * 0. Callers read the same fields back through getters whatever constructor built the item. Some
 * getters are aliases: getFriendId returns the second text, and getFunctionIcon returns the check
 * resource id.
 */
package com.tortafen.widget;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ListItem {

	/**
	 * Int resource fields start at -1, and their getters return -1 until a constructor or setter
	 * assigns them.
	 */
	private int mResIdNormal = -1;

	private int mResIdHighlight = -1;
	
	private int mResIdIcon2 = -1; //if we have a second icon.
	private int mResIdIcon3 = -1; //if we have a third icon.

	private int mCheckNormal = -1;

	/**
	 * Primary text returned by getText. Constructors put their first string argument here, whether
	 * it is a city, a location or a username.
	 */
	private String mString1 = null;

	private String mString2 = null;

	/**
	 * The seven-argument constructor stores a "like" string here and a "checkin" string in
	 * mStringUnit.
	 */
	private String mStringDist = null;

	private String mStringUnit = null;

	private String mString5Extra = null;
	
	private String mID;

	private int mGrade = -1;
	
	private int mLike = -1;
	
	private int mLikeIconId = -1;

	private Bitmap mEngineBmp = null;
	
	private int mCheckStates = -1;

	/**
	 * Numeric tag, independent of mTagStr and mID. It defaults to 0.
	 */
	private int tag = 0;
	
	private boolean mCheck = false;
	
	private int mOrder = 0;
	
	private String mTagStr;
	
	private boolean mHideMainIcon = false;
	
	private boolean mEnable = true;
	
	private int mColorCCTVLine = -1;
	
	/**
	 * Only the seven-argument constructor starts this as true.
	 */
	private boolean mNeedRefresh = false;//标识是否需要刷新
	
	private ArrayList<String> mUrlList;
	
	/**
	 * Filled from the imgId argument of the seven-argument constructor. There is no setter.
	 */
	private int mDownloadSize;
	
	private boolean mRead = false;
	
	/**
	 * checkResId is stored as the function icon that getFunctionIcon returns.
	 */
	public ListItem(int iconResId, int selectedIconResId, int checkResId,int functionResId, String city, String username) {
		mResIdNormal = iconResId;
		mResIdHighlight = selectedIconResId;
		mCheckNormal = checkResId;
		mString1 = city;
		mString2 = username;
	}
	
	/**
	 * The first id becomes the normal icon and the second the highlight icon. getNormalResId and
	 * getHighlightResId return them in that order.
	 */
	public ListItem(int selectedIconResId, int checkResId, String text) {
		mResIdNormal = selectedIconResId;
		mResIdHighlight = checkResId;
		mString1 = text;
	}
	
	public ListItem(int iconResId, int selectedIconResId, String city, String username) {
		mResIdNormal = iconResId;
		mResIdHighlight = selectedIconResId;
		mString1 = city;
		mString2 = username;
	}
	
	/**
	 * order can only be set here, since there is no setter for it.
	 */
	public ListItem(int iconResId, int selectedIconResId, String city, String username, int order, String tagStr) {
		mResIdNormal = iconResId;
		mResIdHighlight = selectedIconResId;
		mString1 = city;
		mString2 = username;
		mOrder = order;
		mTagStr = tagStr;
	}

	public ListItem(int iconResId, int selectedIconResId, String city, String username, String distance, String unit) {
		mResIdNormal = iconResId;
		mResIdHighlight = selectedIconResId;
		mString1 = city;
		mString2 = username;
		mStringDist = distance;
		mStringUnit = unit;
	}
	
	public ListItem(int iconResId, int selectedIconResId, String city, String username, String distance, String unit,
			int Like, int LikeIconId) {
		mResIdNormal = iconResId;
		mResIdHighlight = selectedIconResId;
		mString1 = city;
		mString2 = username;
		mStringDist = distance;
		mStringUnit = unit;
		mLike = Like;	
		mLikeIconId = LikeIconId;
	}
	
	public ListItem(int iconResId, String city) {
		mResIdNormal = iconResId;
		mString1 = city;
	}

	public ListItem(int iconResId, String city, String username) {
		mResIdNormal = iconResId;
		mString1 = city;
		mString2 = username;
	}

	/**
	 * Delegates to UpdateItem so both share one set of assignments. The highlight id stays at -1.
	 */
	public ListItem(int iconResId, String city, String username, String distance, String unit) {
		UpdateItem(iconResId, city, username, distance, unit);
	}
	
	public ListItem(Bitmap engineBmp, String location) {
		mEngineBmp = engineBmp;
		mString1 = location;
	}

	public ListItem(Bitmap engineBmp, String city, String username, String distance, String unit) {
		mEngineBmp = engineBmp;
		mString1 = city;
		mString2 = username;
		mStringDist = distance;
		mStringUnit = unit;
	}
	
	/**
	 * The only place mString5Extra is assigned. getText5Extra returns it.
	 */
	public ListItem(Bitmap engineBmp, String city, String username, String distance, String unit, String extra) {
		mEngineBmp = engineBmp;
		mString1 = city;
		mString2 = username;
		mStringDist = distance;
		mStringUnit = unit;
		mString5Extra = extra;
	}

	public ListItem(String city) {
		mString1 = city;
	}

	public ListItem(String city, String info) {
		mString1 = city;
		mString2 = info;
	}

	/**
	 * Maps username to the primary text, and fbId to the second text that getFriendId returns.
	 * like goes to the distance field, checkin to the unit field and imgId to the download size.
	 * The URL list is kept by reference.
	 */
	public ListItem(String username, String fbId, String like, String checkin, boolean selCheck, int imgId, ArrayList<String> urlAlerm) {
		mString1 = username;
		mString2 = fbId;
		mStringDist = like;
		mStringUnit = checkin;
		mCheck = selCheck;
		mDownloadSize = imgId;
		mUrlList = urlAlerm;
		mNeedRefresh = true;
	}
	
	public ListItem(String city, boolean selCheck) {
		mString1 = city;
		mCheck = selCheck;
	}
	
	/**
	 * Chains to the six-argument constructor, then records the check state, which otherwise stays
	 * -1.
	 */
	public ListItem(int iconResId, int selectedIconResId, int checkResId,int functionResId, String city, String username, int checkStates) {
		this(iconResId, selectedIconResId, checkResId, functionResId, city, username);
		mCheckStates = checkStates;
	}

	/**
	 * Overwrites only these five fields. The bitmap, highlight id, flags and other fields keep
	 * their current values.
	 */
	public void UpdateItem(int iconResId, String city, String username, String distance, String unit) {
		mResIdNormal = iconResId;
		mString1 = city;
		mString2 = username;
		mStringDist = distance;
		mStringUnit = unit;
	}
	
	/**
	 * Leaves mResIdNormal untouched, so an item can hold both a bitmap and an icon id.
	 */
	public void UpdateItem(Bitmap engineBmp, String city, String username, String distance, String unit) {
		mEngineBmp = engineBmp;
		mString1 = city;
		mString2 = username;
		mStringDist = distance;
		mStringUnit = unit;
	}

	public int getNormalResId() {
		return mResIdNormal;
	}
	
public int getIcon2ResId() {
	return mResIdIcon2;
}

public int getIcon3ResId() {
	return mResIdIcon3;
}

	public int getHighlightResId() {
		return mResIdHighlight;
	}

	public String getText() {
		return mString1;
	}

	public String getText2() {
		return mString2;
	}
		
	public String getText5Extra() {
		return mString5Extra;
	}
	
	public String getTextDist() {
		return mStringDist;
	}

	public String getTextUnit() {
		return mStringUnit;
	}
	
	public int getGrade() {
		return mGrade;
	}
	
	public int getLike() {
		return mLike;
	}
	
	public int getLikeIconId() {
		return mLikeIconId;
	}
		
	/**
	 * Returns the value just stored.
	 */
	public int setNormalResId(int normalResId) {
		mResIdNormal = normalResId;
		return mResIdNormal;
	}

	public void setIcon2ResId(int icon2ResId) {
		mResIdIcon2 = icon2ResId;
	}
	
	public void setIcon3ResId(int icon3ResId) {
		mResIdIcon3 = icon3ResId;
	}
	
	public void setGrade(int grade) {
		mGrade = grade;
	}
	
	public void setLike(int like) {
		mLike = like;
	}
	
	public void setLikeIconId(int resId) {
		mLikeIconId = resId;
	}
		
	public void setEngineBmp(Bitmap engineBmp) {
		mEngineBmp = engineBmp;
	}
	
	public Bitmap getEngineBmp() {
		return mEngineBmp;
	}

	public int setHighlightResId(int highlightResId) {
		mResIdHighlight = highlightResId;
		return mResIdHighlight;
	}

	public void setText(String txt) {
		mString1 = txt;
	}

	public void setText2(String txt) {
		mString2 = txt;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	
	/**
	 * Always true, whatever the item's state.
	 */
	public boolean getRemoveBtn() {
		return (true);
	}

	public String getFriendId() {
		return (mString2);
	}
	
	public void setIdTag(String id) {
		mID = id;
	}
	
	public String getIdTag() {
		return mID;
	}
	
	public void setFunctionIcon(int mCheckIcon) {
		mCheckNormal = mCheckIcon;
	}
	
	public int getFunctionIcon() {
		return (mCheckNormal);
	}
	
	public void setCheckState(int checkStates) {
		mCheckStates = checkStates;
	}
	
	public int getCheckState() {
		return (mCheckStates);
	}
	
	public void setCheck(boolean bCheck) {
		mCheck = bCheck;
	}
	
	public boolean getCheck() {
		return (mCheck);
	}
	
	public int getOrder() {
		return (mOrder);
	}
	
	public String getTagStr() {
		return (mTagStr);
	}
	
	public void setTagStr(String tag) {
		mTagStr = tag;
	}
	
	public void setCCTVColor(int color) {
		mColorCCTVLine = color;
	}
	
	public int getCCTVColor() {
		return (mColorCCTVLine);
	}

	public boolean getHideMainIcon() {
		return (mHideMainIcon);
	}
	
	public void setHideMainIcon(boolean bHide) {
		mHideMainIcon = bHide;
	}
	
	/**
	 * Also sets the hide-main-icon flag to the opposite value. A later setHideMainIcon call
	 * overrides it, so call order matters.
	 */
	public void setEnable(boolean bEnable) {
		mEnable = bEnable;
		mHideMainIcon = !bEnable;
	}
	
	public boolean getEnable() {
		return (mEnable);
	}
	
	public boolean getNeedRefresh() {
		return (mNeedRefresh);
	}
	
	public void setNeedRefresh(boolean bNeedRefresh) {
		mNeedRefresh = bNeedRefresh;
	}

	public int getDownloadSize(){
		return (mDownloadSize);
	}
	
	public void setReadStates(boolean bState){
		mRead = bState;
	}
	
	public boolean getHasRead(){
		return (mRead);
	}
	/**
	 * Returns the stored list itself, so a caller's changes show up in this item. It is null
	 * unless the seven-argument constructor supplied it.
	 */
	public ArrayList<String> getUrlList(){
		return (mUrlList);
	}
}
