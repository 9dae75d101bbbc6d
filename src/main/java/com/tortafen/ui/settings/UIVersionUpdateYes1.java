/*
 * Shows the list of available updates, lets the user tick the ones to download, and hands the
 * ticked items to the download-process screen. Another screen first passes the check result
 * through setCheckResult, which sorts it and builds the summary text. onEnter then runs refresh,
 * which removes or disables oversized items, and checkUpdateBtnEnable, which sets the label and
 * decides whether the update button shows. Each tap on a list item toggles its check and runs that
 * button check again. All of these share mArray and edit it in place, so setCheckResult must run
 * before the screen is entered.
 */
package com.tortafen.ui.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UIVersionUpdateYes1 extends UIControl
{
	private CompositeButton btnUpdate;
	/**
	 * Items from the last check result, sorted by download size; refresh may remove entries, and
	 * the list box and both button checks read it.
	 */
	private ArrayList<ListItem> mArray;
	private ListBox mListBox;
	private TextView tvCheckVersion;
	/**
	 * Total of the ticked, enabled items in whole megabytes, written by CheckAvailSpaceEnough and
	 * read by the low-space message right after that call.
	 */
	private int mTotalSizeInMB;
	private String mVersionDescription;
	
	/**
	 * Set when refresh drops a large item on a PND device and never cleared here; while set, the
	 * label shows the map hint instead of the normal text.
	 */
	private boolean mHintMapDownload = false;
	/**
	 * Text2 of the last item dropped that way, placed into the hint message.
	 */
	private String mMapDBVersion;
	
	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnUpdate = (CompositeButton)view.findViewById(R.id.update_btn_yes1);

		tvCheckVersion = (TextView)view.findViewById(R.id.update_label_yes1);
		mListBox = (ListBox)view.findViewById(R.id.update_select_listbox);

		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Coming from home goes to home, and coming from the update check goes to the
				// version check screen. Any other group passes -1.
				int resLayout = -1;
				switch(UIVersionUpdateCheck.getActiveGroup())
				{
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
						resLayout = R.layout.home;
						break;
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
						resLayout = R.layout.version_update_check;
						break;
				}
				
				SceneManager.setUIView(resLayout);
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ArrayList<ListItem> selectedArray = new ArrayList<ListItem>();
				for (int i = 0; i < mArray.size(); i++)
				{
					ListItem item = mArray.get(i);
					// Ticked items are relabelled as waiting, with the wait icon, before being
					// handed on, so the same objects show that state on the next screen.
					if (item.getEnable() && item.getCheck()) // if update checked by user
					{
						item.setText2(activity.getResources().getString(R.string.version_update_check_waiting));
						item.setNormalResId(R.drawable.icon_wait);
						item.setHighlightResId(R.drawable.icon_wait);
						selectedArray.add(item);
					}
				}
				
				UIUpdateDownloadProcess control = 
						(UIUpdateDownloadProcess)SceneManager.getController(R.layout.update_download_process);
				// The list is given to the download controller before switching views, so it is in
				// place when that screen is shown.
				control.setDownloadList(selectedArray);
				SceneManager.setUIView(R.layout.update_download_process);
			}
		});

		switch(UIVersionUpdateCheck.getActiveGroup())
		{
			// When entered from home, the home button is hidden and back is relabelled with the
			// pass string, since back already leads home.
			case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
				btnHome.setVisibility(View.INVISIBLE);
				btnBack.setLabelString(activity.getResources().getString(R.string.pass));
				break;
		}
		
	}

	
	public void setCheckResult(ArrayList<ListItem> resultList)
	{
		mArray = resultList;
		
		// Sorted ascending by download size, so smaller updates come first; lists of zero or one
		// item are left as they are.
		if (mArray.size() >= 2)
		{
			Collections.sort(mArray, new Comparator<ListItem>()
			{
				public int compare(ListItem object1, ListItem object2)
				{
					return object1.getDownloadSize() - object2.getDownloadSize();
				}
			});
		}
		
		// The count uses the full result size, taken before refresh may remove large items.
		mVersionDescription = String.format(activity.getString(R.string.version_update_check_yes1), resultList.size());
	}
	
	public void refresh()
	{
		if (mListBox != null)
			mListBox.removeAllViews();
			
		// Nothing is listed until setCheckResult has supplied a list.
		if (mArray != null)
		{
			boolean isWIFI = false;
			ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			//有可用的網絡
			if (networkinfo != null && networkinfo.isAvailable()) 
			{
				// Any available active network counts here, whatever its type, so large items are
				// enabled on any connection.
				isWIFI = true;
			}
			// debug option ignores the network rule
			if(DebugHelper.checkNoRuleDownloadOpen())
			isWIFI=true;
			
			for (int i = 0; i < mArray.size(); i++)
			{
				ListItem item = mArray.get(i);
				// An item is large when its distance text parses above 100 and its unit is exactly
				// three spaces then MB, for example "250.5" with "   MB"; text that is not a float
				// makes parseFloat throw.
				if (Float.parseFloat(item.getTextDist()) > 100.00000f && item.getTextUnit().equals("   MB"))
				{
					if (DeviceHelper.IsPNDDevice(activity))
					{
						mMapDBVersion = item.getText2();
						mArray.remove(i);
						// Stepping back after the removal makes the loop read the element that
						// shifted into slot i, which would otherwise be skipped.
						i--;
						mHintMapDownload = true;
					}
					else
					{
						// On other devices a large item stays listed but can be ticked only when a
						// network is available.
						item.setEnable(isWIFI);
					}
				}
			}

			mListBox.initCheckListData(mArray);
			mListBox.setOnItemClickListener(onSelectListBox);
		}
	}
	
	@Override
	protected void loadSubViews()
	{}
	
	@Override
	protected void unloadSubViews()
	{}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		// refresh must run first, because the button check depends on which items it left enabled
		// or removed.
		refresh();
		checkUpdateBtnEnable();
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}
	
	AdapterView.OnItemClickListener onSelectListBox = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id)
		{
			ListItem mClickItem = (ListItem) parent.getItemAtPosition(position);
			// Disabled items ignore taps. An enabled item flips its check, the list is redrawn at
			// the same position, and the button and space message are checked again.
			if (mClickItem.getEnable()) //if download this version
			{
				boolean isCheck = mClickItem.getCheck();
				if (isCheck)
					mClickItem.setCheck(false);
				else
					mClickItem.setCheck(true);
				
				mListBox.refreshCheckListData(mArray);
				mListBox.setToCurrentPosition();
				checkUpdateBtnEnable();
			}
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
		
		switch (keyCode)
		{
		// The back key runs the back button's own listener, so both lead to the same screen.
		case KeyEvent.KEYCODE_BACK :
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener clickListener = btnBack.getOnClickListener();
			if (clickListener != null)
				clickListener.onClick(btnBack);
			
			handled = true;
			break;

		default :
			handled = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return handled;
	}
	
	private void checkUpdateBtnEnable()
	{
		boolean downloadEnable = false;
		
		for (int i = 0; i < mArray.size(); i++)
		{
			ListItem item = mArray.get(i);
			if (item.getEnable() && item.getCheck())
			{
				downloadEnable = true;
				break;
			}
		}
		
		// This call also recomputes mTotalSizeInMB, which the low-space message below reads.
		int shortOfSize = CheckAvailSpaceEnough();
		
		if (shortOfSize > 0)
		{
			tvCheckVersion.setTextColor(0xFFFF0000);
			tvCheckVersion.setText(
					String.format(activity.getString(R.string.version_update_check_msg_available_space_not_enough1), 
					DataDirectoryHelper.GetDataPath())
					+ "，"
					+ String.format(activity.getString(R.string.version_update_check_msg_available_space_not_enough2), 
					mTotalSizeInMB * 3));
		}
		else
		{
			tvCheckVersion.setTextColor(0xFF000000);
			tvCheckVersion.setText(mVersionDescription);
		}
		
		// The button shows only when at least one enabled item is ticked and free space covers
		// three times the selection.
		btnUpdate.setVisibility((downloadEnable && shortOfSize == 0) ? View.VISIBLE : View.INVISIBLE);
		
		// On a PND device with a dropped map item, the hint replaces any earlier text, including
		// the low-space warning, and an emptied list hides the button.
		if (DeviceHelper.IsPNDDevice(activity) && mHintMapDownload)
		{
			if (mArray.size() == 0)
				btnUpdate.setVisibility(View.INVISIBLE);
			
			tvCheckVersion.setTextColor(0xFF000000);
			tvCheckVersion.setText(String.format(activity.getString(R.string.version_update_check_msg_mio_hint_mapdb), mMapDBVersion));
		}
	}
	
	private int CheckAvailSpaceEnough()
	{
		File root = new File(DataDirectoryHelper.GetDataPath());
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		long tempSize = FileUtility.GetFolderSize(DataDirectoryHelper.GetDownloadTempPath(false)) / 1048576L;
		// Free space in MB plus the current size of the download temp folder, which is counted as
		// available.
		long availSpcae = (blockSize * availCount / 1048576L) + tempSize;
		
		long mSize = 0;
		for (int i = 0; i < mArray.size(); i++)
		{
			ListItem item = mArray.get(i);
			if (item.getEnable() && item.getCheck()) {
				mSize += item.getDownloadSize();
				}
		}
		
		// Integer division truncates, so a selection under 1 MB counts as 0 and needs no space.
		mTotalSizeInMB = (int)(mSize / 1048576L);
		
		////空間3倍
		int ShortofSize = (mTotalSizeInMB * 3) - (int)availSpcae;
		
		// A 200 MB selection needs 600 MB; against 450 MB free plus 50 MB of temp files the result
		// is 100, and any surplus is reported as 0.
		if (ShortofSize <= 0){
			ShortofSize = 0;
		}
		
		return ShortofSize;
	}
}
