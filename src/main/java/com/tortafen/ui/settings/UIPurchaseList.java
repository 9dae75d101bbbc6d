/*
 * Shows the purchasable items as a list and opens a detail screen for the chosen one. init marks
 * the list stale through the static mNeedRefresh flag, and onEnter rebuilds the ListItem array
 * from the static purchase map only while that flag is set, so the list is rebuilt once per init
 * rather than on every entry. A click first checks device support, may pass through an internet
 * reminder screen, and then hands the purchase data and this layout's ID to the detail controller
 * before switching scenes. The back button and the hardware back key share one listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetRemind;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class UIPurchaseList extends UIControl{

	/**
	 * Static and filled lazily in refreshList only while null, so once loaded it is shared by
	 * every instance and this class never reloads it.
	 */
	private static HashMap<Integer, PurchaseData> mPurchaseDatas = null;
	/**
	 * Set in init and cleared in onEnter; while it is false, onEnter keeps the existing list
	 * content.
	 */
	private static boolean mNeedRefresh = false;
	
	// ui
	private ListBox mList;
	private CompositeButton mBtnBack;

	/* Const */
	private static final String TAG = "PurchaseData";
	
	/* Array variable */
	private ArrayList<ListItem> mArray;

	@Override
	protected void init() {
		
		setHeaderContent(activity.getString(R.string.setting_purchase_list_title), false);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mList = (ListBox) view.findViewById(R.id.list_purchase);

		mBtnBack.setOnClickListener(onClickListener);
		mNeedRefresh = true;
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		if (mList != null) {
			if (mArray == null) {
				mArray = new ArrayList<ListItem>();
			}
			
			if (mNeedRefresh) {
				// Clearing the flag before the rebuild means a later onEnter skips refreshList and
				// keeps the current items and click listener.
				mNeedRefresh = false;
				refreshList();
				mList.initListData(mArray);
				mList.setOnItemClickListener(onListItemClick);
			}
		}
	}
	
	private void refreshList() {
		if (mArray != null) {
			mArray.clear();

			// The first refresh fetches the data and later refreshes reuse the same map.
			if(mPurchaseDatas == null) {
				mPurchaseDatas = PurchaseManager.getPurchaseDatas(activity);
			}

			Collection<PurchaseData> collection = mPurchaseDatas.values();
			// Each map value becomes one row, in the map's iteration order, with its index kept as
			// the row tag.
			for (Iterator<PurchaseData> iterator = collection.iterator(); iterator.hasNext();) {
				PurchaseData myData = iterator.next();
				ListItem item = new ListItem(myData.drawableResID, myData.drawableResID, myData.name, myData.subName, "", "");
				item.setTag(myData.getIndex());
				mArray.add(item);
			}
		}
	}
	
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, final View listView, final int clickIndex,long id) {
			if(PurchaseManager.checkDeviceVRSupported()){
				boolean bNormalRegister = AuthManager.CheckNormalVersionRegister(activity);
				// Deferred so that it can run either at once or after the user confirms the
				// internet reminder.
				final Runnable rGoNextLayout = new Runnable(){

					@Override
					public void run() {
						if(mPurchaseDatas != null){
							UIPurchaseDetail ctrl = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);
							// The detail controller is filled in before setUIView switches to it;
							// if the controller is null, the switch still happens but without
							// data.
							if (ctrl != null) {
								ctrl.setPurchaseData(mPurchaseDatas.get(clickIndex));
								ctrl.setActiverLayoutID(R.layout.setting_purchase_list);
							}
							SceneManager.setUIView(R.layout.setting_purchase_detail);
						}
					}

				};
				// The reminder appears only when the stored tip setting is 0 and the
				// normal-version registration check fails; otherwise navigation is immediate.
				if(SettingsManager.getInternetTip() == 0 && !bNormalRegister){
					final UIInternetRemind ctrl = (UIInternetRemind) SceneManager.getController(R.layout.weblocation_internet_remind);
					ctrl.setConfirmListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// Stores the reminder's checkbox state before moving on to the detail
							// screen.
							UIInternetRemind.SaveCheckDiableOption(ctrl.getChecked());
							rGoNextLayout.run();
						}
					});
					SceneManager.setUIView(R.layout.weblocation_internet_remind);
				}else{
					rGoNextLayout.run();
				}
			}else{
				UIMessage dialog = new UIMessage(activity, 4);
				dialog.setMessageTitle(activity.getString(R.string.purchase_buy));
				dialog.setMessageBody(activity.getString(R.string.purchase_buy_device_not_support));
				dialog.show();
			}
			
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int layoutID = -1;

			if (v.equals(mBtnBack)) {
				layoutID = R.layout.setting_main;
			}

			SceneManager.setUIView(layoutID);
		}
	};
	
	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean retVal = false;
		// The hardware back key is consumed and routed through the back button's listener, so both
		// behave the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(mBtnBack);
			retVal = true;
		} else {
			retVal = super.onKeyPressed(keyCode, event);
		}

		return retVal;
	}
}
