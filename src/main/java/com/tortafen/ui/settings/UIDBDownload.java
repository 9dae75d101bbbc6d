/*
 * Runs a multi-state dialog that asks a web service for the newest map data package, checks there
 * is room for it, downloads it in the background, unzips it and renames the result into the
 * NaviKingMap folder. setActiveGroupId is the single state switch: each group id shows its own set
 * of views and rebinds the buttons, so a button's action depends on the group last set. The check
 * path runs EnvCheck, then updateDownloadInfo on a worker thread, then checkSpaceAvaliable on the
 * UI thread. Together these fill mFileSize, mStrUrl, mVersion and mDownloadPath, which DBDownload
 * needs. The download and unzip steps share the flags mIsFailed, mIsUnzipFail and IsUnZipProgress
 * across the BackgroundTask runnables, and UnZipCB feeds unzip percentages back into the same
 * task's progress.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Downloader;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.UnZipCB;
import com.tortafen.utility.UnZipUtils;
import com.tortafen.utility.WrongSizeException;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIDBDownload extends UIMessage implements UnZipCB {

	private static final String TAG = "Download";
	/**
	 * Set by network, space and download failures and by cancelling; postExec reads it to pick the
	 * fail group, and progressUpdate stops refreshing once it is true.
	 */
	private boolean mIsFailed = false;
	/**
	 * Package size in bytes as reported by the web service; checkSpaceAvaliable turns it into a KB
	 * or MB label and into whole MB for the space test.
	 */
	private long mFileSize = 0;
	
	/**
	 * Group ids accepted by setActiveGroupId; each one picks which views are visible and what the
	 * buttons do.
	 */
	public static final int ACTIVE_GROUP_UPDATE_CHECK = 0;
	public static final int ACTIVE_GROUP_UPDATE_DOWNLOAD = 1;
	public static final int ACTIVE_GROUP_DOWNLOAD_PROGRESS = 2;
	public static final int ACTIVE_GROUP_CANCEL_CONFIRM = 3;
	public static final int ACTIVE_GROUP_FAIL_MSG = 4;
	public static final int ACTIVE_GROUP_UNZIP_FAIL_MSG = 5;
	
	private TextView mTextUpdateCheck, mTextUpdateCheckText,mTextDownloadStatus,mTextDownloadCancelConfirm; 
	private CompositeButton mBtnUpdate;
	/**
	 * Static, so the version strings outlive a single dialog; initData resets them to null.
	 */
	private static String mSwVersionName, mDataVersionName;
	private String mStrFileSize;
	private BackgroundTask bgTask;
	private    int mProgress;
	/**
	 * Static; set to null at the start of each download and holds the fetched zip once Downloader
	 * returns it.
	 */
	private static File mDownloadFile=null;  
	/**
	 * Static, so a dialog built with the first constructor reopens in whatever group the last
	 * dialog left; postExec resets it to UPDATE_CHECK after a successful install.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_UPDATE_CHECK;
	private String mStrUrl,mVersion;
	public static final String UNIT_KB = "   KB";
	public static final String UNIT_MB = "   MB";
	public static final String THREAD_NAME = "DBDownload";
	private byte mbWsResult;
	private UnZipUtils mUnZip;
	UIInternetConnecting mWebConn;
	
	/**
	 * True while unZipFile runs; it switches the progress label from download to unzip wording and
	 * tells the cancel-confirm button to stop the unzip.
	 */
	private boolean IsUnZipProgress;
	
	private CheckBox mCheckbox;
	
	/**
	 * Mirrors the cancel-confirm checkbox: when checked, cancelling keeps the NaviKingTemp files,
	 * and when unchecked they are deleted. Defaults to true.
	 */
	private boolean bCheckEnable = true;
	
	/**
	 * Storage root chosen by checkSpaceAvaliable, either the internal default path or the external
	 * path; null until that check passes.
	 */
	String mDownloadPath=null;
	private Activity mActivity;
	/**
	 * Run after a successful install, once the dialog has been dismissed.
	 */
	private final Runnable rCreateProcedure;

	/**
	 * Set when unZipFile throws; postExec shows the unzip-failure group only if mIsFailed is
	 * false.
	 */
	public boolean mIsUnzipFail = false;
	/**
	 * True only after updateDownloadInfo has found a Cate 2 entry in the web service reply.
	 */
	private boolean mUpdateFinish = false;
	
	/**
	 * Keeps the static mActiveGroup, so the last dialog's state is shown without resetting any
	 * data.
	 */
	public UIDBDownload(Activity _activity, Runnable _createProcedure, final int dialogType) {
		super(_activity, dialogType);
		
		setContentView(R.layout.db_download_dialog);
		mActivity = _activity;
		rCreateProcedure = _createProcedure;
		bCheckEnable = true;
		findViews();
		setActiveGroupId(mActiveGroup);
	}

	/**
	 * The last parameter shadows the static field: initData first clears the shared download
	 * state, then the dialog opens in the given group.
	 */
	public UIDBDownload(Activity _activity, Runnable _rCreateProcedure,
			final int dialogType, final int mActiveGroup) {
		super(_activity, dialogType);

		setContentView(R.layout.db_download_dialog);
		mActivity = _activity;
		rCreateProcedure = _rCreateProcedure;
		bCheckEnable = true;
		
		findViews();
		initData();
		setActiveGroupId(mActiveGroup);
		
	}
	
	/**
	 * Resets every piece of per-download state, statics included; called before each fresh update
	 * check so a stale URL, size or version cannot leak into the next run.
	 */
	void initData()
	{
		mSwVersionName = null;
		mDataVersionName = null;
		mDownloadFile = null;
		bgTask = null;
		mUnZip = null;
		IsUnZipProgress = false;
		mIsFailed = false;
		mProgress = 0;
		mFileSize = 0;
		mStrFileSize = null ;
		mStrUrl = null;
		mVersion = null;
		bCheckEnable = true;
	}
	
	/**
	 * Must run before setActiveGroupId, which touches every view found here; negButton and
	 * posButton are fields of the UIMessage base.
	 */
	void findViews() {
		negButton = (CompositeButton) findViewById(R.id.msg_dialog_btn_cancel);
		posButton = (CompositeButton) findViewById(R.id.msg_dialog_btn_confirm);
		mTextUpdateCheck = (TextView) findViewById(R.id.update_label_check);
		mTextUpdateCheckText = (TextView) findViewById(R.id.update_label_check_text);
		mTextDownloadStatus = (TextView) findViewById(R.id.update_label_download);
		mTextDownloadCancelConfirm = (TextView) findViewById(R.id.update_label_cancelconfirm);
		mBtnUpdate = (CompositeButton) findViewById(R.id.update_btn_check);
		mCheckbox = (CheckBox) findViewById(R.id.update_checkbox);

		mCheckbox
				.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

					// Keeps bCheckEnable in step with the box, so setActiveGroupId can restore the
					// user's choice each time the group changes.
					public void OnCheckStateChanged(CheckBox view,
							boolean bChecked) {
						if (view != null)
							bCheckEnable = bChecked;
					}
				});	
	}
	
	
	/**
	 * Blocking network call, run on a worker thread by EnvCheck. It first clears the leftover
	 * UnZip temp folder, which creates NaviKingTemp but not UnZip, and then sends the program and
	 * data versions. Only a result of 1 is parsed. Each Table_Version entry with Cate 2 overwrites
	 * size, URL and version, so the last such entry wins. Any JSON or other exception is printed
	 * and leaves mUpdateFinish false.
	 */
	public void updateDownloadInfo() 
	{		
		try {
			mUpdateFinish = false;
			String clearPath = mDownloadPath != null ? mDownloadPath : DataDirectoryHelper.GetDefaultDataPath();
			UIUpdateDownloadProcess.ClearTempUnZipPath(new File(getNaviKingTempUnzip(clearPath, false)));
			GeoBotWSClient wsClient = new GeoBotWSClient();

			WebServiceCommand command = new WebServiceCommand(WebServiceCommand.GEOBOT_UPDATE_NEW);
			getVersionString(mActivity);
			command.setProgramVersion(mSwVersionName);
			command.setDataVersion(mDataVersionName);

			wsClient.setCommand(command);

			mbWsResult = wsClient.syncStart();

			if (mbWsResult == 1) {
				JSONObject jsonObj;
				JSONArray jsonArray = command.getRespJsonArray()
						.getJSONObject(0).getJSONArray("Table_Version");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					if (jsonObj.getInt("Cate") == 2) {

						mFileSize = jsonObj.getLong("Size");
						mStrUrl = jsonObj.getString("Website").trim();
						mVersion = jsonObj.getString("Version").trim();
						mUpdateFinish = true;
					
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean getUpdateInfoState()
	{
		return mUpdateFinish;
	}
	
	/**
	 * Returns the same value as checkNetworkAvaliable, including its side effect of switching to
	 * the fail group when there is no network.
	 */
	public boolean enforceCheckNetwork() {
		
		boolean state = checkNetworkAvaliable();
		if(state)
			state = true ;
		return state ; 
		
	}
	
	/**
	 * Kept as a field so closeProgress, called from EnvCheck's worker thread, can dismiss the
	 * dialog that showProgress opened.
	 */
	ProgressDialog mProgressdialog = null;	
	
	public void showProgress()
	{
		mProgressdialog = ProgressDialog.show(mActivity, mActivity.getResources().getString(R.string.app_name),
                mActivity.getResources().getString(R.string.checking_db));
	}
	
	public void closeProgress()
	{
		if(mProgressdialog != null)
			mProgressdialog.dismiss();
	}
	
	/**
	 * Does nothing more when there is no network, since checkNetworkAvaliable has already shown
	 * the fail group. Otherwise the version query runs off the UI thread, and the group switch is
	 * posted back to it because views may only change on the UI thread. A failed space check
	 * leaves the fail group that checkSpaceAvaliable set.
	 */
	public void EnvCheck()
	{
		if (checkNetworkAvaliable()) {
			
			showProgress();	
			
			new Thread(new Runnable() {
	            public void run() {	            	            	           	            
	            	updateDownloadInfo();
	            	
	            	closeProgress();
	            	
	            	mActivity.runOnUiThread(new Runnable() {
			             public void run() {
			            	 
			            	if (getUpdateInfoState()) {
			 					if (checkSpaceAvaliable())
			 						setActiveGroupId(ACTIVE_GROUP_UPDATE_DOWNLOAD);
			 				} else {
			 					setUpdateFailMsg();
			 					setActiveGroupId(ACTIVE_GROUP_FAIL_MSG);
			 				}
			              }
					});	            
	            
	            }
	        }).start();
			
			
		
		}		
	}
	
	/**
	 * Needs mStrUrl and mDownloadPath from the earlier check. The network and space checks are
	 * repeated, and if either fails the dialog switches to the fail group instead of starting. The
	 * four runnables go to BackgroundTask: exec runs in the background, postExec runs afterwards,
	 * and progressUpdate handles progress refreshes.
	 */
	public void DBDownload() {

		if (checkNetworkAvaliable()) {
			if (checkSpaceAvaliable()) {
				
				mTextUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_err_network_disconnected1));
				mTextUpdateCheckText.setText(mActivity.getResources().getString(R.string.db_download_err_network_disconnected2));
				mTextUpdateCheckText.setTextColor(Color.WHITE);
				mIsFailed = false;
				IsUnZipProgress = false;
				// The dialog itself is the unzip callback, so UnZipCB percentages reach bgTask.
				mUnZip = new UnZipUtils(this);
				
				bgTask = new BackgroundTask(mActivity);
				bgTask.setThreadName(THREAD_NAME);
				Runnable exec = new Runnable() {
					public void run() {
						mIsFailed = false;
						mDownloadFile = null;  
						
						Log.v(TAG, "BG:exec");
						
						URL mURL = null;
						try {
							mURL = new URL(mStrUrl);
							NaviKingUtils.SetWifiPolicyNever(mActivity);
							
							// Up to three attempts; a size mismatch gets one immediate retry
							for (int k=0; k < 3 && mDownloadFile == null && !mIsFailed  ; k++) 
							{
								Downloader dl = new Downloader(NaviKing.getInstance(),bgTask ,mURL);
								// Each pass downloads into NaviKingTemp/Download under the chosen
								// storage root, creating that folder if needed.
								File dPathFile = new File(getNaviKingTempDownload(mDownloadPath));
								
								try
								{
									mDownloadFile = dl.getFile(dPathFile);
								}
								catch(WrongSizeException e1)
								{
									e1.printStackTrace();
									try
									{
										mDownloadFile = dl.getFile(dPathFile);
									}
									catch(WrongSizeException e2)
									{
										DebugHelper.debugLog(TAG, "doInBackground(),download failed because cdn content size.");
										e2.printStackTrace();
									}	
								}

								// A failure reported by the Downloader ends the loop even when
								// passes remain.
								mIsFailed = dl.checkFailed();									
							}
							

							// Returning here skips the unzip; postExec then shows the fail group.
							if( mDownloadFile == null || (mDownloadFile != null && !mDownloadFile.exists()) || mIsFailed )
							{
								mIsFailed = true;                    
								return;
							}
						} catch (Exception e) {
							mIsFailed = true;
							e.printStackTrace();
						}
						
						// Unzip errors are kept apart from download errors so postExec can show
						// the separate unzip-failure message.
						try {
							unZipFile(mURL);								
						} catch (Exception e) {								
							e.printStackTrace();
							mIsUnzipFail = true ;
						}	
					}
				};

				Runnable postExec = new Runnable() {
					public void run() {
						Log.v(TAG, "BG:postExec");

						// A download failure takes precedence over an unzip failure. Only when
						// both flags are clear are favourites moved to the new root, the static
						// group reset for the next dialog, the dialog dismissed and
						// rCreateProcedure run.
						if (mIsFailed) {
							setActiveGroupId(ACTIVE_GROUP_FAIL_MSG);
						} else if(mIsUnzipFail){
							setActiveGroupId(ACTIVE_GROUP_UNZIP_FAIL_MSG);
						}

						if (!mIsFailed && !mIsUnzipFail) {
							FileUtility.moveFavoriteData(mDownloadPath);
							
							mActiveGroup = ACTIVE_GROUP_UPDATE_CHECK;
							dismiss();
							rCreateProcedure.run();
						}
						
					}
				};

				
				Runnable cancel = new Runnable() {
					public void run() {
						Log.v(TAG, "Unzip fail...");
					}
				};					
				
				// Reads the percentage published by Downloader or UnZipCB, clamps it to 100 and
				// rewrites the label only when the value changed; for example, publishing 37 twice
				// updates the text once. mLastProgress is static, so it carries over between runs.
				Runnable progressUpdate = new Runnable() {

					public void run() {
						if (!mIsFailed) {
							mProgress = bgTask.getPublishProgress();
							if( mProgress != mLastProgress )
							{
								mProgress = mProgress>100?100:mProgress;
								mLastProgress = mProgress;
								
								String progress =null;
								// The same task progress serves both stages; IsUnZipProgress
								// decides which label it belongs to.
								if(IsUnZipProgress)
								{
									progress =  mActivity.getResources().getString(R.string.version_update_check_unzip)
									+ "："+mProgress + "%"; 
								}
								else
								{
									progress =  String.format("檔案大小(%s)\n\n",mStrFileSize)
										+ mActivity.getResources().getString(R.string.version_update_check_download)
										+ "："+mProgress + "%"; 
								}
								mTextDownloadStatus.setText(progress);
							}								
					}
					}

				};
				
				bgTask.execute(exec, postExec, cancel, progressUpdate);
			}
		} 
	}
	
	/**
	 * Starts at -1 so that the first published value, even 0, counts as a change.
	 */
	static int mLastProgress = -1;
	
	/**
	 * Extracts the downloaded zip into NaviKingTemp/UnZip and then expects exactly one top-level
	 * entry whose name starts with navikingmap, in any case. That entry replaces the NaviKingMap
	 * folder by rename. Every failure throws, and exec turns the exception into mIsUnzipFail.
	 */
	private void unZipFile(URL _url) throws Exception {
	
					Log.v(TAG, "Start UnZip");
					
					String mFileName = mDownloadFile.getName().toLowerCase();			
					int from = mFileName.indexOf(".zip");
				
				
					// The name must contain .zip after at least one character. For example,
					// map.zip gives index 3 and passes; a name without .zip gives -1 and fails, as
					// does one that starts with .zip.
					if (from<=0)
					{
						throw new Exception("Unzip failed");
					}
					mProgress = 0;
					IsUnZipProgress = true;	
					
					File dataDir = new File(getNaviKingMap(mDownloadPath));
					final File tmpDir = new File(getNaviKingTempUnzip(mDownloadPath));
					
					// Records the URL as an unzip in progress; it is cleared to an empty string
					// only after a successful rename.
					Downloader.SetUnZipState(_url.toString());
					boolean bUnZipSuccess=mUnZip.UnZipFile(mDownloadFile.getAbsolutePath(),tmpDir.getAbsolutePath()+"/",null);
					
					if (mUnZip.IsCanceled() || !bUnZipSuccess) 
					{						
						throw new Exception("Unzip failed");
					}
					// The directory test keeps only entries that sit directly inside tmpDir.
					File [] file = tmpDir.listFiles(new FilenameFilter() {
						
						public boolean accept(File dir, String filename) {
							return (filename.toLowerCase().startsWith("navikingmap"))
								&&(dir.getAbsolutePath().compareTo(tmpDir.getAbsolutePath()) == 0);
						}
					});
					
					if(file!=null && file.length==1)
					{
						// The old map folder and its contents are removed first so the name is
						// free for renameTo.
						if (dataDir.exists()) 
						{
							for (File f : dataDir.listFiles()) {
								FileUtility.deleteDir(f);
							}
							dataDir.delete();			
						}	
						if (!file[0].renameTo(dataDir))
						{
							throw new Exception("Unzip failed");
						}
						
						// 進行 NaviKingTemp裏面的檔案移除,
						
						Downloader.SetUnZipState("");//成功->清除 unzip state									
						UIUpdateDownloadProcess.ClearTempDownloadPath(new File(getNaviKingTemp(mDownloadPath, false))) ;
					}
					else
					{
						throw new Exception("Unzip failed");
					}
					
					// Reached only on success; a thrown exception leaves the flag true.
					IsUnZipProgress = false;
			
	}
	

	/**
	 * Also used when the version query fails; it marks the run failed and shows the not-wifi
	 * wording.
	 */
	public void setUpdateFailMsg() {
		mIsFailed = true;
		mTextUpdateCheck.setText(R.string.db_download_err_not_wifi);
			mTextUpdateCheckText.setText(R.string.db_download_warning_wifi);
			mTextUpdateCheckText.setTextColor(0xFFFF0000);
	}

	/**
	 * Only checks that some active network exists, of any type. On failure it also shows the fail
	 * group, so callers need not do so.
	 */
	private boolean checkNetworkAvaliable() {
		ConnectivityManager connManager = ( ConnectivityManager ) mActivity.getSystemService( Context.CONNECTIVITY_SERVICE );

		NetworkInfo mobInfo = connManager.getActiveNetworkInfo();

		if (mobInfo != null && mobInfo.isAvailable()) {
			return true;
		}
		setUpdateFailMsg();
		setActiveGroupId(ACTIVE_GROUP_FAIL_MSG);
		return false;
	}


	public boolean callCheckSpace()
	{
		return checkSpaceAvaliable();
	}
	
	/**
	 * Formats mFileSize for display and reduces it to whole MB for the space test. For example,
	 * 3,145,728 bytes is 3072 KB, which is over 1024, so the label is 3.00MB and 3 MB is tested.
	 * 512,000 bytes is 500 KB, labelled 500KB, and its 0.49 MB truncates to 0. Internal storage is
	 * tried first without creating its temp folder; if it is short, the external path is tried and
	 * its temp folder is created. On success the passing root is stored in mDownloadPath.
	 */
	private boolean checkSpaceAvaliable() {
		double dSize = mFileSize / 1024.0 ;
		String strSize = null;
		
		String strUnit = null;
		
		
		if(dSize>1024)
		{
			dSize = dSize/1024 ;
			strSize = String.format("%4.2f",dSize);
			strUnit = "MB";
		}
		else
		{
			strSize = String.format("%d",(int) dSize);
			strUnit = "KB";
			dSize = dSize/1024 ;
		}
		
		
		mStrFileSize = strSize+strUnit;
		

		String checkPath = DataDirectoryHelper.GetDefaultDataPath();
		
		int CheckResult = CheckAvailSpaceEnough((int) dSize, checkPath, getNaviKingTemp(checkPath,false));   
		
		
		if(CheckResult>0) // Internal Storage space size not enough
		{													
			
			checkPath = DataDirectoryHelper.GetExternalPath(); 			
			// With no external path, CheckResult stays positive from the internal check, so the
			// shortfall message is shown.
			if (checkPath != null) 
			{								
				CheckResult = CheckAvailSpaceEnough((int) dSize, checkPath, getNaviKingTemp(checkPath));
				Log.i(TAG, "Check path:" + checkPath);
			}			
			
		}
		
		if (CheckResult >0) 
		{
			mIsFailed = true;				
			mTextUpdateCheck.setText(String.format(
					mActivity.getResources().getString(
							R.string.version_update_check_msg_available_space_not_enough1_1)));
			// The cast binds before the multiplication, so 3.7 MB shows as 9.
			String hintText = String.format(
					mActivity.getResources().getString(
							R.string.version_update_check_msg_available_space_not_enough2),
					(int) dSize * 3);
			mTextUpdateCheckText.setText(hintText);
			
			mTextUpdateCheckText.setTextColor(Color.WHITE);
			
			 
			setActiveGroupId(ACTIVE_GROUP_FAIL_MSG);
			return false;
		} 
		else 
		{
			 mDownloadPath = checkPath ;			
		}
		return true;
	}
	
	// Returns the shortfall in MB (three times the file size against free space plus temp folder); > 0 means not enough
	private static int CheckAvailSpaceEnough(int mFileSize, String checkPath,String tempPath ) 
	{
		long measureTempSize;
		long measureAvailable;
		
		File root = new File(checkPath);
		StatFs sf = FileUtility.GetStatFs(root.getPath());
		
		File temp = new File(tempPath);
		measureTempSize = FileUtility.GetFolderSize(temp) / 1024 / 1024 ;

		long blockSize = sf.getBlockSize();
		long availableCount = sf.getAvailableBlocks();
		// Free space in whole MB; for example, 1000 free blocks of 4096 bytes is 4,096,000 bytes,
		// which truncates to 3.
		measureAvailable = availableCount * blockSize / 1024 / 1024 ;

		// The size of NaviKingTemp is added to free space, so leftover temp files do not count
		// against the package.
		measureAvailable += measureTempSize;
		
		// Example: a 300 MB package needs 900. With 700 MB free and 100 MB in temp the result is
		// 100, a shortfall; with 850 MB free it is -50 and the check passes.
		int result = (int) (mFileSize * 3L - measureAvailable ) ;
		
		return result;		
	
	}
	

	/**
	 * Fills the static version fields that updateDownloadInfo sends; the data version is a fixed
	 * string. An exception leaves the earlier values, which are null after initData.
	 */
	private void getVersionString(Context context) {

		try 
		{			
			mSwVersionName = NaviKing.getAppVersionName(context);
			mDataVersionName = "20100510;1.0.0.0;1.0.0.0";
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}



	public int getActiveGroupId() {
		return mActiveGroup;
	}
	
	


	/**
	 * Creates the folder if it is missing.
	 */
	public String getNaviKingTemp(String folderPath) 
	{	
		return getNaviKingTemp( folderPath,  true);
	}
	
	/**
	 * Builds folderPath/NaviKingTemp; mkdir makes only that last level, so folderPath must already
	 * exist.
	 */
	public String getNaviKingTemp(String folderPath,boolean bCreateFolder) 
	{
			
		File path = new File(folderPath + "/NaviKingTemp");
		if (!path.exists() && bCreateFolder)
			path.mkdir();
		return path.getAbsolutePath();
	}
	

	
	/**
	 * Goes through the one-argument getNaviKingTemp, so NaviKingTemp is created even when bCreate
	 * is false; only the UnZip folder depends on bCreate.
	 */
	public String getNaviKingTempUnzip(String folderPath,boolean bCreate) {		
		File path = new File(getNaviKingTemp(folderPath) + "/UnZip");
		if (!path.exists() && bCreate)
			path.mkdirs();
		return path.getAbsolutePath();
		
	}
	public String getNaviKingTempUnzip(String folderPath) {		
		return getNaviKingTempUnzip(folderPath,true);
		
	}
	
	
	/**
	 * Creates both NaviKingTemp and its Download subfolder when they are missing.
	 */
	public String getNaviKingTempDownload(String folderPath) 
	{
		File path = new File(getNaviKingTemp(folderPath) + "/Download");
		if (!path.exists())
			path.mkdirs();
		return path.getAbsolutePath();
	}
	

	
	/**
	 * Only builds the path; unZipFile creates the folder by renaming into it.
	 */
	public String getNaviKingMap(String folderPath) 
	{


		return folderPath + "/NaviKingMap";
	}	

	
	/**
	 * Each case sets visibility for its views and rebinds the buttons, so each group fully
	 * replaces the previous group's button actions. The checkbox is reset to bCheckEnable first,
	 * which keeps the user's choice across switches.
	 */
	public void setActiveGroupId(final int viewGroupId) {
		mActiveGroup = viewGroupId;

		mCheckbox.setChecked(bCheckEnable);
		switch (viewGroupId) {
		case ACTIVE_GROUP_UPDATE_CHECK:
			mTextUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_text));
			mTextUpdateCheckText.setText(mActivity.getResources().getString(R.string.db_download_warning_wifi));
			mTextUpdateCheckText.setTextColor(0xFFFF0000);
			
			mTextUpdateCheck.setVisibility(View.VISIBLE);
			mTextUpdateCheckText.setVisibility(View.VISIBLE);
			mTextDownloadStatus.setVisibility(View.INVISIBLE);
			mTextDownloadCancelConfirm.setVisibility(View.INVISIBLE);
			mBtnUpdate.setVisibility(View.VISIBLE);
			posButton.setVisibility(View.INVISIBLE);
			negButton.setVisibility(View.VISIBLE);
			mCheckbox.setVisibility(View.INVISIBLE);

			mBtnUpdate.setLabelString(mActivity.getResources().getString(R.string.version_update_check));
			// initData runs before EnvCheck so a repeated check starts from empty state.
			mBtnUpdate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					initData();
					
					EnvCheck();
				}
			});

			negButton.setIconNormal(R.drawable.button_cancel_off);
			negButton.setIconHighlite(R.drawable.button_cancel_on);
			negButton.setLabelString(mActivity.getResources().getString(R.string.close));

			negButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// Close here ends the whole process, not only the dialog.
					dismiss();
					
					forceClose();									
				}
			});

			break;
		case ACTIVE_GROUP_UPDATE_DOWNLOAD:
			mTextUpdateCheck.setText(mActivity.getResources().getString(R.string.db_download_version_and_size));
			mTextUpdateCheckText.setText("v"+mVersion+"("+mStrFileSize+")");
			mTextUpdateCheckText.setTextColor(Color.WHITE);
			
			mTextUpdateCheck.setVisibility(View.VISIBLE);
			mTextUpdateCheckText.setVisibility(View.VISIBLE);
			mTextDownloadStatus.setVisibility(View.INVISIBLE);
			mTextDownloadCancelConfirm.setVisibility(View.INVISIBLE);
			mBtnUpdate.setVisibility(View.VISIBLE);
			posButton.setVisibility(View.INVISIBLE);
			negButton.setVisibility(View.VISIBLE);
			mCheckbox.setVisibility(View.INVISIBLE);

			mBtnUpdate.setLabelString(mActivity.getResources().getString(R.string.version_update_check_download_immediately));
			mBtnUpdate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {					
									
					// The progress group is shown before DBDownload runs, so if its own checks
					// fail they replace it with the fail group.
					setActiveGroupId(ACTIVE_GROUP_DOWNLOAD_PROGRESS);
					DBDownload();
				}				
			});

			negButton.setIconNormal(R.drawable.button_back_off);
			negButton.setIconHighlite(R.drawable.button_back_on);
			negButton.setLabelString(mActivity.getResources().getString(R.string.back));

			negButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					setActiveGroupId(ACTIVE_GROUP_UPDATE_CHECK);
				}
			});

			break;
		case ACTIVE_GROUP_DOWNLOAD_PROGRESS:
			mTextUpdateCheck.setVisibility(View.INVISIBLE);
			mTextUpdateCheckText.setVisibility(View.INVISIBLE);
			mTextDownloadStatus.setVisibility(View.VISIBLE);
			mCheckbox.setVisibility(View.INVISIBLE);
			mTextDownloadCancelConfirm.setVisibility(View.INVISIBLE);
			mBtnUpdate.setVisibility(View.INVISIBLE);
			posButton.setVisibility(View.INVISIBLE);
			negButton.setVisibility(View.VISIBLE);

			negButton.setLabelString(mActivity.getResources().getString(R.string.cancel));
			negButton.setIconNormal(R.drawable.button_cancel_off);
			negButton.setIconHighlite(R.drawable.button_cancel_on);
			// Cancel does not stop the task; it only asks for confirmation, and the confirm
			// group's back button returns to the progress view while the task keeps running.
			negButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					setActiveGroupId(ACTIVE_GROUP_CANCEL_CONFIRM);

				}
			});

			break;
		case ACTIVE_GROUP_CANCEL_CONFIRM:

			mTextDownloadCancelConfirm.setText(mActivity.getResources()
					.getString(R.string.version_update_check_cancelconfirm));

			mTextUpdateCheck.setVisibility(View.INVISIBLE);
			mTextUpdateCheckText.setVisibility(View.INVISIBLE);
			mTextDownloadStatus.setVisibility(View.INVISIBLE);
			mTextDownloadCancelConfirm.setVisibility(View.VISIBLE);			
			mBtnUpdate.setVisibility(View.INVISIBLE);
			posButton.setVisibility(View.VISIBLE);
			negButton.setVisibility(View.VISIBLE);

			negButton.setLabelString(mActivity.getResources().getString(R.string.cancel));
			negButton.setIconNormal(R.drawable.button_cancel_off);
			negButton.setIconHighlite(R.drawable.button_cancel_on);
			mCheckbox.setVisibility(View.VISIBLE);

			// Confirming stops a running unzip and deletes NaviKingTemp and Downloader state only
			// if the box is unchecked. It then marks the run failed so progress stops updating,
			// and ends the process.
			posButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View arg0) {
					if(IsUnZipProgress)
					{
						mUnZip.StopUnZip();			
					}
					if(!mCheckbox.isChecked())
					{
						FileUtility.deleteDir(new File(getNaviKingTemp(mDownloadPath)));
						Downloader.ClearAllState();
					}
					mIsFailed = true;
					dismiss();
					
					forceClose();
					
				}
			});
			negButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					setActiveGroupId(ACTIVE_GROUP_DOWNLOAD_PROGRESS);
				}
			});

			break;
		case ACTIVE_GROUP_FAIL_MSG:
			mTextUpdateCheck.setVisibility(View.VISIBLE);
			mTextUpdateCheckText.setVisibility(View.VISIBLE);
			mTextDownloadStatus.setVisibility(View.INVISIBLE);
			mTextDownloadCancelConfirm.setVisibility(View.INVISIBLE);
			mBtnUpdate.setVisibility(View.INVISIBLE);
			posButton.setVisibility(View.INVISIBLE);
			negButton.setVisibility(View.VISIBLE);
			
			mCheckbox.setVisibility(View.INVISIBLE);

			negButton.setLabelString(mActivity.getResources().getString(R.string.close));
			negButton.setIconNormal(R.drawable.button_back_off);
			negButton.setIconHighlite(R.drawable.button_back_on);
			negButton.setLabelString(mActivity.getResources().getString(R.string.back));

			// NegBtn
			negButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					setActiveGroupId(ACTIVE_GROUP_UPDATE_CHECK);
				}
			});

			break;
			
		case ACTIVE_GROUP_UNZIP_FAIL_MSG:
			mTextDownloadStatus.setVisibility(View.INVISIBLE);
			mTextDownloadCancelConfirm.setVisibility(View.INVISIBLE);			
			mBtnUpdate.setVisibility(View.INVISIBLE);
			posButton.setVisibility(View.INVISIBLE);
			mCheckbox.setVisibility(View.INVISIBLE);
			
			mTextUpdateCheck.setVisibility(View.VISIBLE);
			mTextUpdateCheckText.setVisibility(View.VISIBLE);
			
			mTextUpdateCheck.setText("壓縮檔驗證失敗");
			mTextUpdateCheckText.setText("可能下載檔案有誤，如果依然無法正常下載解壓縮，建議利用電腦至官網手動下載N3圖資後，解壓縮放置手機記憶卡中即可");
						
			negButton.setVisibility(View.VISIBLE);
			negButton.setLabelString(mActivity.getResources().getString(R.string.close));
			negButton.setIconNormal(R.drawable.button_cancel_off);
			negButton.setIconHighlite(R.drawable.button_cancel_on);
			
			// Deletes the downloaded files under NaviKingTemp before ending the process, so the
			// next run starts a fresh download.
			negButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
									
					Toast.makeText(mActivity, "壓縮檔刪除中...", Toast.LENGTH_LONG).show();		
								
					UIUpdateDownloadProcess.ClearTempDownloadPath(new File(getNaviKingTemp(mDownloadPath, false))) ;					
					dismiss();					
					forceClose();
				}
			});
			
			break;
		}

	}

	/**
	 * Kills the app's own process; the close, cancel-confirm and unzip-failure close buttons all
	 * end here.
	 */
	private void forceClose()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public CompositeButton getNegativeBtn() {
		return negButton;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by UnZipUtils with its percentage, which progressUpdate then shows. bgTask must
	 * already exist, so this only works after DBDownload has created it.
	 */
	public void UnZipCB(int percentage)
	{		
		
		bgTask.setPublishProgress(percentage);
	}

}
