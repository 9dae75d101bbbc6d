/*
 * Runs an update screen that downloads the files of a list of update items, unpacks zip archives
 * into the app's data folders and hands a downloaded APK to the system installer. setDownloadList
 * stores the items and sets a flag; onEnter reads that flag and calls startDownloading. That
 * method's background work walks items and URLs in order. Progress reaches the list through the
 * unzip callback, the progress runnable and mMSGHandler. The screen switches between a progress
 * group and a cancel-confirm group. Confirming a cancel stops the task, may delete temp downloads
 * and returns to the screen chosen by UIVersionUpdateCheck.getActiveGroup.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Downloader;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.UnZipCB;
import com.tortafen.utility.UnZipUtils;
import com.tortafen.utility.WrongSizeException;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * mUnZip reports unzip progress back to this class through UnZipCB while startDownloading's
 * background work unpacks an archive.
 */
public class UIUpdateDownloadProcess extends UIControl implements
		UnZipCB {

	private static final String TAG = "UPDATE_DOWNLOAD";
	
	private final String THREAD_NAME = "UIUpdateThread";
	private BackgroundTask bgTask = null;
	/**
	 * setDownloadList sets this and onEnter clears it once the download has started, so entering
	 * the screen again does not start a second run.
	 */
	private boolean isReadyToDownload = false;
	/**
	 * Set when a URL has no file after its attempts or when an unzip is canceled; ShowDoneMsg
	 * reads it to choose between the failure dialog and the finished state.
	 */
	private boolean mIsFailed = false;
	/**
	 * The download loop checks this before each attempt and the progress runnable checks it before
	 * updating text; onEnter copies it from the existing task's own cancel state.
	 */
	private boolean mIsCancel;
	/**
	 * Lets onEnter show the finished state again when the screen is entered after a successful
	 * run.
	 */
	private boolean mIsUpdateDone = false;
	/**
	 * True only while an archive is being unpacked. It decides whether the progress text shows the
	 * unzip or the download percentage, and whether a confirmed cancel must also stop mUnZip.
	 */
	private boolean IsUnZipProgress;
	
	protected static final int GUI_STOP_NOTIfIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;

	
	
	
	/** listbox variables **/
	private ListBox mListBox;
	/**
	 * Items to download, in order; mCurrentItemIdx indexes it and each item's URL list gives the
	 * files to fetch.
	 */
	private ArrayList<ListItem> mArray; //資料陣列

	private int mCurrentItemIdx;
	private ListItem mCurrentItem;
	/**
	 * One slot per URL of the current item, at the same index as in getUrlList. A null slot means
	 * that URL has no file yet; the retry loop stops as soon as the slot is filled.
	 */
	private File[] mDownloadFile;
	
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	private int mCurrFirstVisibleIndex = 0;
	/**
	 * The progress runnable uses this while downloading to add a full share for each earlier file;
	 * it is set to i while URL i downloads.
	 */
	private int mCurrZipProcessIndex; 	//目前xxx.zip解壓縮進度的位置
	
	private UnZipUtils mUnZip;
	private CheckBox mCheckbox;
	private TextView tvDownloadCancelConfirm;
	/**
	 * Keeps the checkbox state across onExit and onEnter; setDownloadList resets it to true for
	 * each new list.
	 */
	private boolean bCheckEnable = true;
	
	/**
	 * UnZipCB writes the overall unzip percent here, and the progress runnable reads the task's
	 * published value into it.
	 */
	private int progress;
	/**
	 * Number of downloaded zip files of the current item and how many of them are already
	 * unpacked; UnZipCB combines the two into one percentage.
	 */
	private int ZipFileCount;
	private int UnZipedCount;
	
	
	/**
	 * 顯示與隱藏的群組 id
	 */
	private int mCurrentGroupId = 1;
	/**
	 * Values for setActiveGroupId; the starting mCurrentGroupId of 1 is DOWNLOAD_PROGRESS.
	 */
	public static final int DOWNLOAD_PROGRESS 	= 1;
	public static final int CANCEL_CONFIRM 	= 2;
	
    private int mItemStatus;
	private int mCount;

	/**
	 * Last downloaded file whose name contains .apk; postExec opens it unless the run was
	 * canceled.
	 */
	private File mApkFile;
	
    // URL Operation
    public static final int URL_REQUEST_TIMEOUT_TIME = 30 * 1000;
    public static final int URL_READ_TIMEOUT_TIME = 10 * 1000;
	private CompositeButton btnCancel;
	private CompositeButton btnConfirm;
	
	
	@Override
	protected void init() {
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mListBox = (ListBox) view.findViewById(R.id.update_process_listbox);
		mCheckbox = (CheckBox) view.findViewById(R.id.update_checkbox);
		tvDownloadCancelConfirm = (TextView) view.findViewById(R.id.update_label_cancelconfirm);
		
        // Records the list's visible window on each scroll callback.
        mListBox.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mCurrFirstVisibleIndex = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				mTotalItemCount = totalItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Restores the screen in this order: the checkbox, the cancel flag, the active group and the
	 * list. It then starts a pending download, or shows the finished state again.
	 */
	@Override
	protected void onEnter() {
		super.onEnter();
		Log.v(TAG,"onEnter");
		mCheckbox.setChecked(bCheckEnable);
		// Without a task there is nothing canceled. With a task, one canceled while the screen was
		// away keeps the loop and the progress text stopped.
		if(bgTask==null)
		{
			mIsCancel = false;
		}
		else
		{
			mIsCancel = bgTask.isCancelled();
		}
		
		setActiveGroupId(mCurrentGroupId);
		btnConfirm.setLabelString(activity.getResources().getString(R.string.confirm));
		refresh();
		if(isReadyToDownload){
			Log.v(TAG,"isReadyToDownload");
			startDownloading();
			isReadyToDownload = false;
		}else if(mIsUpdateDone) {
			Log.v(TAG,"mIsUpdateDone");
			ShowDoneMsg();
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		// The saved state is restored in onEnter and in the cancel-confirm group.
		bCheckEnable = mCheckbox.isChecked();
	}

	/**
	 * Hides both groups, then shows the requested one and sets new button listeners, so each
	 * listener matches the visible group. Any id other than the two constants leaves both groups
	 * hidden.
	 */
	public void setActiveGroupId(int viewGroupId) {
		LinearLayout mGroup1 = (LinearLayout) view.findViewById(R.id.group1);
		LinearLayout mGroup2 = (LinearLayout) view.findViewById(R.id.group2);
		
		mGroup1.setVisibility(View.GONE);
		mGroup2.setVisibility(View.GONE);
		
		mCurrentGroupId = viewGroupId;
		switch (viewGroupId) 
		{
		case DOWNLOAD_PROGRESS:
			
		{
			// In this group Cancel only switches to the confirm group; nothing stops until Confirm
			// is pressed there.
			btnConfirm.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setActiveGroupId(CANCEL_CONFIRM);
				}
			});
			mGroup1.setVisibility(View.VISIBLE);
			break;
		}
			
		case CANCEL_CONFIRM:
		{
			btnConfirm.setVisibility(View.VISIBLE);
			mCheckbox.setChecked(bCheckEnable);
			// Confirm does the cancel. It sets the flag first, so the loop stops at its next
			// check, then stops the unzip and the task, then cleans up and navigates.
			btnConfirm.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mIsCancel = true;
					// The unzip runs inside the task, so it is stopped on its own and its partial
					// output is removed.
					if(IsUnZipProgress)
					{
						mUnZip.StopUnZip();
						UIUpdateDownloadProcess.ClearTempUnZipPath();
					}

					bgTask.cancel(true);
					
					bgTask = null;
					
					//delete downloaded files
					if(!mCheckbox.isChecked())
					{
						// An unchecked box deletes the temp folder and clears Downloader's saved
						// state, so a later run starts over from nothing.
						File DownFilePath = new File(DataDirectoryHelper.GetNaviKingTempPath());
						FileUtility.deleteDir(DownFilePath);
						Downloader.ClearAllState();
					}
					
					// Returns to the screen the update check was opened from; any other group
					// value falls back to the settings main screen.
					if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME)
					{
						SceneManager.setUIView(R.layout.home);
					}
					else if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MAIN)
					{
						SceneManager.setUIView(R.layout.navi_main_dialog);
					}
					else if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MENU) 
					{
						SceneManager.setUIView(R.layout.navi_menu);
					}
					else
					{
						SceneManager.setUIView(R.layout.setting_main);						
					}
				}
			});
					
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setActiveGroupId(DOWNLOAD_PROGRESS);
				}
			});
			mGroup2.setVisibility(View.VISIBLE);
			break;
		}
		}
	}
	
	
	/**
	 * 更新清單項目狀態的 handler
	 */
	private Handler mMSGHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			// Looks up the controller registered for this layout on each message instead of using
			// this instance, then sets that item's status text and icon. arg1 carries the item
			// index.
			UIUpdateDownloadProcess control = (UIUpdateDownloadProcess)SceneManager.getController( R.layout.update_download_process );
			switch(msg.what)
			{
				case MSG_FILE_UPDATING:
					control.updateItem(msg.arg1, "檔案更新中", R.drawable.icon_downloading);		
					break;
				case MSG_UPDATE_DOWN:
					control.updateItem(msg.arg1, "下載完成", R.drawable.icon_finished);
			}			
		}
	};
	
	public static final int MSG_FILE_UPDATING = 1;
	public static final int MSG_UPDATE_DOWN = 2;
	/**
	 * Call before the screen is entered. It stores the list, restarts at item 0 and marks the run
	 * as pending for onEnter, with the checkbox checked and the progress group shown.
	 */
	public void setDownloadList(ArrayList<ListItem> array) {
		mArray = array;
		mCurrentItemIdx = 0;
		isReadyToDownload = true;
		bCheckEnable = true;
		mCurrentGroupId = 1;
	}

	/**
	 * Rebuilds the list from mArray. mArray must hold an item at mCurrentItemIdx, so a non-null
	 * list needs at least one item.
	 */
	private void refresh() {
		mCurrentItem = null;
		if (mListBox != null){
			mListBox.removeAllViews();
		}

		if (mArray != null) {
			mListBox.initListData(mArray);
			mListBox.refreshListData(mArray);
			mCurrentItem = mArray.get(mCurrentItemIdx);
			// Scrolls so the item before the current one is on top; for example, current index 3
			// puts item 2 first, keeping the active item in view below one earlier item.
			if(mCurrentItemIdx > 0 ){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mListBox.setFirstVisiblePos(mCurrentItemIdx - 1);						
					}
				});
			}
		}
	}

	/**
	 * Changes the item in place and tells the list to redraw. itemIndex must lie inside mArray; a
	 * null item only causes a redraw.
	 */
	public void updateItem(int itemIndex, String text, int resId) {
		if (mArray != null && mArray.size() > 0) {
			ListItem item = (ListItem) mArray.get(itemIndex);
			
			if(item != null){
				item.setText2(text);
				item.setNormalResId(resId);
				item.setHighlightResId(resId);
			}
			if (mListBox != null){
				mListBox.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Creates a new UnZipUtils and BackgroundTask for each run, builds the four task callbacks and
	 * starts them. The cancel label is reset here because ShowDoneMsg turns it into Close.
	 */
	private void startDownloading(){
		Log.v(TAG,"startDownloading!");	
		IsUnZipProgress = false;
		mUnZip = new UnZipUtils(this);
		bgTask = new BackgroundTask(activity);
		bgTask.setThreadName(THREAD_NAME);
		btnCancel.setLabelString(activity.getResources().getString(R.string.cancel));
	
		Runnable exec = new Runnable() {
			@Override
			public void run() {				
			    Log.v(TAG,"exec");
			    // Removes unzip output left from an earlier run and resets the per-run state
			    // before the first item.
			    ClearTempUnZipPath();
			    mCurrentItemIdx = 0;
			    IsUnZipProgress = false;
			    mIsFailed = false;
			    mApkFile = null;
				mItemStatus = 0;

				// Items are handled one at a time: first every URL of the item is downloaded, then
				// its zips are unpacked, and only then does the next item begin.
				for (int j = 0; j < mArray.size(); j++) {
					mCurrentItem = mArray.get(j);
					mCurrentItemIdx = j;
					mCount = 0;
					ZipFileCount = 0;
					mDownloadFile = new File[mCurrentItem.getUrlList().size()];
					// exec does not change views directly; scrolling is posted to the UI thread
					// and status changes go through mMSGHandler.
					if(mCurrentItemIdx > 0 ){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mListBox.setFirstVisiblePos(mCurrentItemIdx - 1);
								
							}
						});
					}
					// Download and check status.
					NaviKingUtils.SetWifiPolicyNever(activity);
					
					for (int i = 0; i < mDownloadFile.length; i++) {						
						mCurrZipProcessIndex = i;
						// Allows up to three attempts per URL. The loop leaves early once the slot
						// holds a file or a cancel is flagged; a null file or checkFailed starts
						// another attempt.
						for(int ir = 0;ir <3;ir++)
						{
							if(mDownloadFile[i] != null || mIsCancel )
							{
								break;
							}								
							Downloader tempADI = null;
							try {									
								tempADI = new Downloader(NaviKing.getInstance(),
														bgTask,
														new URL(mCurrentItem.getUrlList().get(i)));
								// Start to download with new task.
								try {
									mDownloadFile[i] = tempADI.getFile(DataDirectoryHelper.GetDownloadTempPath(true));
								} catch (WrongSizeException e) {
									e.printStackTrace();
									try {
										// A size mismatch gets one immediate extra fetch within
										// the same attempt; a second mismatch leaves the slot
										// null, so the outer loop tries again.
										mDownloadFile[i] = tempADI.getFile(DataDirectoryHelper.GetDownloadTempPath(true));
									} catch (WrongSizeException e1) {
										DebugHelper.debugLog(TAG,"doInBackground(),download failed because cdn content size.");
										e1.printStackTrace();
									}
								}
								
								// Overwritten on every attempt, so a later success clears an
								// earlier failure.
								mIsFailed = tempADI.checkFailed();
								
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							// stop runs after every attempt, whether it worked or not.
							if (tempADI != null)
								tempADI.stop();
							
							
							if(mDownloadFile[i]==null || mIsFailed)continue;
							else break;
						}
						// If a URL still has no existing file after its attempts, the whole run
						// ends with mIsFailed set and the remaining items are skipped.
						if(mDownloadFile[i] != null && mDownloadFile[i].exists())
						{
							// indexOf > 0 needs at least one character before the extension text,
							// so "a.zip" is counted and a name that is just ".zip" is not.
							if(mDownloadFile[i].getName().toLowerCase().indexOf(".zip")>0){
								ZipFileCount++;
							}
							else if(mDownloadFile[i].getName().toLowerCase().indexOf(".apk")>0)
							{
								mApkFile = mDownloadFile[i];
							}
						}
						else
						{
							mIsFailed = true;
							return;
						}
					}
					// A cancel or failure during downloading skips unpacking entirely.
					if(mIsCancel || mIsFailed)return;
					
					UnZipedCount = 0;
					for (int i = 0; i < mDownloadFile.length; i++) {
						if(mDownloadFile[i] != null && mDownloadFile[i].exists())
						{
							mCurrZipProcessIndex = i+1;
							if(mDownloadFile[i].getName().toLowerCase().indexOf(".zip")>0)
							{
								
								progress = 0;	
								IsUnZipProgress = true;
								//=================Public Path=================
								File tmpDir = DataDirectoryHelper.GetUnZipTempPath(true);
								// The destination folder depends on the lower-cased file name and
								// is created first if missing.
								String destPath = getDestPath(mDownloadFile[i].getName().toLowerCase());
								File fDestPath = new File(destPath);
								if(!fDestPath.exists())
								{
									fDestPath.mkdirs();
								}
								//=============End Public Path=================
								Downloader.SetUnZipState(mCurrentItem.getUrlList().get(i));
								// Unpacks into the temp folder first. Files reach the destination
								// only after the whole archive is unpacked, through moveFiles.
								mUnZip.UnZipFile(mDownloadFile[i].getAbsolutePath(), 
												tmpDir.getAbsolutePath()+"/" , 
												null);		
								// A canceled unzip deletes the top-level entries of the temp
								// folder and ends the run as failed.
								if(mUnZip.IsCanceled())
								{
									//Delete all files in unzip path
									Log.v(TAG,"Unzip Failed or Canceled!");
									File[] tempfiles = tmpDir.listFiles();
									for(int ir=0;tempfiles != null && ir<tempfiles.length;ir++)
									{
										tempfiles[ir].delete();
									}
									IsUnZipProgress = false;
									mIsFailed = true;
									return;
								}
								else
								{
									Log.v(TAG,"Unzip Failed or Canceled!2");
								
									UnZipedCount++;
									// The item shows its updating status once its last zip is
									// unpacked, just before those files are moved.
									if(ZipFileCount==UnZipedCount)
									{
										Message msg = new Message();
										msg.what = MSG_FILE_UPDATING;
										msg.arg1 = mCurrentItemIdx;
										mMSGHandler.sendMessage(msg);
									}
								
									// Moves the temp folder's contents, but not the folder itself,
									// into place and replaces files of the same name; the archive
									// is then deleted.
									moveFiles(tmpDir,destPath, true);
									mDownloadFile[i].delete();
								
									Downloader.SetUnZipState("");
								}
								IsUnZipProgress = false;
							}
						}
					}
					// Sent once per item after all its archives are handled, to mark the item
					// finished.
					Message msg = new Message();
					msg.what = MSG_UPDATE_DOWN;
					msg.arg1 = mCurrentItemIdx;
					mMSGHandler.sendMessage(msg);
				}
			}
		};

		// Opens a downloaded APK first, then shows the finished or failed state; a canceled run
		// does neither.
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				Log.v(TAG,"postExec");
				if(!mIsCancel && mApkFile!=null)
				{
					openFile(mApkFile);
				}
				if(!mIsCancel) ShowDoneMsg();	
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				Log.v(TAG,"cancel");
			}
		};
		
		// Turns the task's published value into list text. While unpacking, the value is already
		// the overall percent from UnZipCB. While downloading n files, it becomes this file's
		// share plus 100/n for each earlier file. For example, with n = 4 and file index 2 at 50:
		// 50/4 + 25*2 = 12 + 50 = 62 in integer division.
		Runnable progressUpdate = new Runnable() {
			@Override
			public void run() {
				if (!mIsCancel) {					
					progress = bgTask.getPublishProgress();
					String hintText;
					if(IsUnZipProgress)
					{
						hintText = activity.getResources().getString(R.string.version_update_check_unzip) + " " + progress + "%";
					}
					else
					{
						// Uses 1 as the file count when no array exists yet.
						int TotalSize = mDownloadFile!=null?(int)mDownloadFile.length:1;
						progress = (progress / TotalSize) + (100 / TotalSize) * mCurrZipProcessIndex;
						hintText = activity.getResources().getString(R.string.version_update_check_download) + " " + progress + "%";
					}
					updateItem(mCurrentItemIdx, hintText,R.drawable.icon_downloading);
				}
			}
		};
		bgTask.execute(exec, postExec, cancel, progressUpdate);
	}

	
	/**
	 * Maps an archive name to its install folder. The named vr archives go under VR or its
	 * subfolders in the user data path, names starting with navikingmap go to the data path, and
	 * everything else goes to the NaviKing data path. Matching is exact and case-sensitive, so
	 * callers pass the lower-cased name. Choosing vr8.zip also calls
	 * VRUtils.NeedUpdateInnerEngineFile.
	 */
	private String getDestPath(String fileName)
	{
		String retStr; 
		if(fileName.compareTo("vr1.zip")==0 
		|| fileName.compareTo("vr3.zip")==0 
		|| fileName.compareTo("vr5.zip")==0
		)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath()+"VR";
		}
		else if(fileName.compareTo("vr4.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath()+"VR/bin/Model";
		}
		else if(fileName.compareTo("vr6.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath()+"VR/bin/POIAddr";
		}
		else if(fileName.compareTo("vr7.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath() + "VR";
		}
		else if(fileName.compareTo("vr8.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath()+"VR/lib";
			VRUtils.NeedUpdateInnerEngineFile();
		}
		else if(fileName.compareTo("vr9.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath() + "VR";
		}
		else if(fileName.compareTo("vr10.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath() + "VR";
		}
		else if(fileName.compareTo("vr11.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath() + "VR";			
		}
		else if(fileName.compareTo("vr12.zip")==0)
		{
			retStr = DataDirectoryHelper.GetNaviKingUserDataPath() + "VR";			
		}
		else if(fileName.startsWith("navikingmap"))
		{
			retStr = DataDirectoryHelper.GetDataPath();
		}
		else
		{
			retStr = DataDirectoryHelper.GetNaviKingDataPath();
		}
		Log.v(TAG, "Dest Path:" + retStr);
		return retStr;
	}
	
	/**
	 * Moves a tree into DestPath recursively. The root call maps the root folder onto DestPath
	 * itself and keeps that folder. Nested folders are created under their own names and deleted
	 * once emptied. Each file replaces any same-named file through renameTo; for example,
	 * tmp/bin/a.dat with DestPath /x ends up at /x/bin/a.dat.
	 */
	private void moveFiles(File file,String DestPath,boolean IsRoot)
	{
		String filename="";
		if(!IsRoot)
		{
			filename = "/"+file.getName();
		}
		if(file.isDirectory())	
		{
			File temp = new File(DestPath+filename);
			if(!temp.exists())
			{
				temp.mkdir();
			}
			File[] files = file.listFiles();
			for(int k=0;k<files.length;k++)
			{
				moveFiles(files[k],DestPath+filename,false);				
			}
			if(!IsRoot)
			{
				file.delete();
			}
		}
		else
		{	
			File temp = new File(DestPath+filename);
			if(temp.exists())
			{
				temp.delete();
			}
			file.renameTo(temp);			
		}
	}
	
	/**
	 * Turns the cancel button into Close on the progress group. On failure it shows a dialog and
	 * goes straight back to the calling screen. On success it marks the run done, and Close then
	 * returns to the calling screen.
	 */
	private void ShowDoneMsg()
	{
		btnCancel.setLabelString(activity.getResources().getString(R.string.close));
		setActiveGroupId(DOWNLOAD_PROGRESS);
		if(mIsFailed)
		{
		    Activity act = SceneManager.getActivity();
		    UIMessage msgDialog = new UIMessage( act );
		    msgDialog.setMessageTitle(act.getString(R.string.version_update_check_download_name));
		    msgDialog.setMessageBody("下載失敗", Gravity.CENTER, 0);
		    msgDialog.setMessageBodyText(activity.getResources().getString(R.string.web_connecting_title), Gravity.CENTER, 0);
		    msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
		    msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
		    msgDialog.show();
			if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME)
			{
				SceneManager.setUIView(R.layout.home);
			}
			else if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MAIN)
			{
				SceneManager.setUIView(R.layout.navi_main_dialog);
			}
			else if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MENU) 
			{
				SceneManager.setUIView(R.layout.navi_menu);
			}
			else
			{
				SceneManager.setUIView(R.layout.setting_main);						
			}			
		}
		else
		{
			mIsUpdateDone = true;
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mIsCancel = true;
					if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME)
					{
						SceneManager.setUIView(R.layout.home);
					}
					else if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MAIN)
					{
						SceneManager.setUIView(R.layout.navi_main_dialog);
					}
					else if(UIVersionUpdateCheck.getActiveGroup()==UIVersionUpdateCheck.ACTIVE_GROUP_FROM_NAVI_MENU) 
					{
						SceneManager.setUIView(R.layout.navi_menu);
					}
					else
					{
						SceneManager.setUIView(R.layout.setting_main);						
					}
				}
			});			
		}
	}
	
	
	/**
	 * Hands the file to another app through ACTION_VIEW in a new task, using the MIME type from
	 * getMIMEType.
	 */
	private void openFile(File f){   
	    Intent file = new Intent(); 
	    file.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    file.setAction(Intent.ACTION_VIEW);     
	    String type = getMIMEType(f);
	    // From Android N on a file:// URI may not leave the app, so the file goes through the FileProvider.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        file.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        file.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", f), type);
	    } else {
	        file.setDataAndType(Uri.fromFile(f), type);
	    }
	    activity.startActivity(file);
	}
	
	private String getMIMEType(File f)
	{
		String type="*";
		String filename        =   f.getName();
		String end       =   filename.substring(filename.lastIndexOf(".")+1,  filename.length()).toLowerCase();
		if(end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")){
			type = "audio";
		}
		else if(end.equals("3gp") || end.equals("mp4")){
			type = "video";
		}
		else if(end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")){
			type = "image";
		}
		else if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}
		else
		{
			type="*";
		}
	    if(end.equals("apk")) return type;
		else
			return type+"/*";
	}

	/**
	 * Combines the current archive's percent into one figure for the item; for example, with 2
	 * zips, 1 finished and the current at 40, (1*100 + 40)/2 = 70. The result is capped at 100.
	 * The task is copied to a local first because the confirm listener sets bgTask to null.
	 */
	public void UnZipCB(int percentage) {
		progress = (UnZipedCount * 100 + percentage)/ZipFileCount;
		if(progress > 100)progress = 100;
		BackgroundTask task = bgTask;
		if(task != null) task.setPublishProgress(progress);
	}

	/**
	 * Back runs the listener of whichever of Cancel or Confirm is visible, checking Cancel first.
	 * DPAD center runs Confirm's listener only when Confirm is visible. Both keys count as handled
	 * even if no button acted; other keys go to the base class.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The buttons are looked up again from the view before use.
			btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if (btnCancel.getVisibility() == View.VISIBLE) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}
			} 
			else
			{
				btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);			
				if(btnConfirm.getVisibility() == View.VISIBLE)
				{
					View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
					if(ClickListener != null) {
							ClickListener.onClick(btnConfirm);
					}
				}
			}
			
			ret = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);			
			if(btnConfirm.getVisibility() == View.VISIBLE)
			{
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
				if(ClickListener != null) {
						ClickListener.onClick(btnConfirm);
				}
			}			
			ret = true;
		}
		else {
			ret = super.onKeyPressed(keyCode, event);
		}
		return ret;
	}
	
    //In-Line:檢查爬下來的content是否為navikingXXXX.zip
  	private static boolean CheckNaviKingString(String strName)
  	{
  		// Uses find, so the pattern may match anywhere in the name. n and k may appear zero or
  		// more times, and the dot is a regex wildcard; for example, "navikingmap01.zip" matches.
  		// Any regex exception makes the method accept the name.
  		Boolean RetBool = false;
  		try
  		{
  			Pattern Regex = Pattern.compile("[nN]*avi[kK]*ing[\\w\\s]*.zip",Pattern.UNICODE_CASE);
  			Matcher RegexMatcher = Regex.matcher(strName);
  			RetBool = RegexMatcher.find();
  		}
  		
  		catch (PatternSyntaxException ex) 
  		{
  			ex.printStackTrace();
  			// Syntax error in the regular expression
  			return true;
  		}
  		catch (Exception e) {
  			e.printStackTrace();
  			// Other regular expression problem
  			return true;
  		}
  		return RetBool;
  	}
  	
  	/**
  	 * Deletes the unzip temp folder and everything in it; errors are only logged.
  	 */
  	public static void ClearTempUnZipPath()
  	{
  		File tmpDir = DataDirectoryHelper.GetUnZipTempPath(false);
  		ClearTempUnZipPath(tmpDir);
  	}
	public static void ClearTempUnZipPath(File tmpPath)
	{
		Log.v(TAG,"ClearTempUnZipPath");
		try
		{			
			if(tmpPath.exists())
			{
				FileUtility.deleteDir(tmpPath);
				tmpPath.delete();
			}
		}
		catch (Exception ep)
		{
			ep.printStackTrace();
		}
	}
	
	public static void ClearTempDownloadPath()
	{
		File tmpDir = DataDirectoryHelper.GetDownloadTempPath(false);
		ClearTempDownloadPath(tmpDir);
	}
	
	/**
	 * Works like the unzip cleanup, but returns at once when the folder does not exist.
	 */
	public static void ClearTempDownloadPath(final File tmpPath)
	{
		if(tmpPath.exists() ==false)return;
		try
		{
			FileUtility.deleteDir(tmpPath);
			tmpPath.delete();
		}
		catch (Exception ep)
		{
			ep.printStackTrace();
		}
	}
	
	/**
	 * Sums the lengths of all files under dir, recursing into subfolders.
	 */
	public static long GetFolderSize(File dir) {
	    long size = 0;
	    File[] files = dir.listFiles();
	    
	    for (File file : files) {
	        if (file.isFile()) {
	            size += file.length();
	        }
	        else
	           size += GetFolderSize(file); 
	    }
	    return size; 
	}
	
	/**
	 * Deletes only the top-level entries of the download temp folder whose names pass
	 * CheckNaviKingString; other files stay.
	 */
	public static void ClearNaviKingZipFileOnly()
	{
		File mFolder = DataDirectoryHelper.GetDownloadTempPath(false);
		File mFile;
		if(!mFolder.exists())return;
		File[] files = mFolder.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return CheckNaviKingString(filename);
			}
		});
		for (int i = 0, max = files.length; i < max; i++) 
		{
			mFile = files[i];
			mFile.delete();
		}
	}
}
