/*
 * Downloads a queued list of guidebook items one at a time over HTTP, saves each as a .LYS file,
 * and runs a download screen that switches between a progress view and a cancel-confirmation view.
 * setDownloadList arms the screen, and onEnter then calls startDownloading, which hands
 * BackgroundTask an exec runnable that calls getFile for each item, followed by postExec to show
 * the result and progressUpdate to redraw the percentage. The exec runnable, getFile, the click
 * handlers and the display runnables all share mIsCancel, mIsFail, mCount and mFileSize. Each view
 * switch or result message installs new button listeners, and onKeyPressed forwards the keys to
 * whichever listener is currently set.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIGuidebookThemeList.GuidebookCheckItem;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.UnZipCB;
import com.tortafen.utility.UnZipUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class UIGuidebookDownloadProcess extends UIControl implements UnZipCB {
	
	/**
	 * Picks the cancel text and what confirm does: stop mUnZip when true, otherwise set mIsCancel.
	 * The shown code only ever sets it to false.
	 */
	private boolean IsUnZipProgress;//是否正在解壓縮
	/**
	 * One slot per queued item, left null until getFile returns a file; the retry loop tests this
	 * slot.
	 */
	private File[] downloadFile; //下載的檔案
	private Vector<GuidebookCheckItem> mDownloadList = new Vector<GuidebookCheckItem>();
	
	private CompositeButton btnCancel;//取消
	private CompositeButton btnConfirm;//確定
	private TextView tvDownloadStatus; //下載和解壓時的標題
	private TextView tvDownloadCancelConfirm; //下載或解壓被停止時的標題
	TextView tvTitle;
	/**
	 * Set by setDownloadList and cleared by onEnter once the download starts, so re-entering the
	 * scene does not start it again.
	 */
	private boolean isReadyToDownload = false;
	
	private boolean mIsUpdateDone = false;
	private boolean mIsFail;
	/**
	 * While true, onEnter restores the confirmation view instead of starting or reporting, so the
	 * prompt survives the scene being left and re-entered.
	 */
	private boolean isCancelStatus = false;//是否被按了停止或確定的狀態
	private BackgroundTask bgTask;
	
	protected static final int GUI_STOP_NOTIfIER = 264;
	protected static final int GUI_THREADING_NOTIFIER = 265;
	
	private String mGuidebookName;
	/**
	 * mCount holds the bytes received for the current item and is reset per item; together with
	 * mFileSize it gives the progress percentage.
	 */
	private int mCount;
	private int mFileSize;
	/**
	 * Set by the confirm click, by any getFile error and by the close clicks; the item loop and
	 * the read loop both check it.
	 */
	private boolean mIsCancel;
	private int mSuccessCount;
	private int mFailedCount;
	private int mGoBackResIdAfterDone = R.layout.info_guidebook_theme_list;
	
	private int progress;
	private UnZipUtils mUnZip;
	public final static int DOWNLOAD_PROGRESS = 1;
	public final static int CANCEL_CONFIRM = 2;
	
	@Override
	protected void init() {
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		tvDownloadStatus = (TextView) view.findViewById(R.id.update_label_download);
		tvDownloadCancelConfirm = (TextView) view.findViewById(R.id.update_label_cancelconfirm);
		tvTitle = (TextView) view.findViewById(R.id.update_label_name);
		btnCancel.setLabelString(activity.getResources().getString(R.string.cancel));
		tvTitle.setText("下載中");
	}
	
	/**
	 * Each call reinstalls the button listeners, so what btnCancel does depends on the last view
	 * shown; ids other than DOWNLOAD_PROGRESS and CANCEL_CONFIRM change nothing.
	 */
	public void setActiveGroupId(int viewGroupId) {
		switch (viewGroupId) {
		case DOWNLOAD_PROGRESS:
			tvDownloadStatus.setVisibility(View.VISIBLE);
			tvDownloadCancelConfirm.setVisibility(View.INVISIBLE);
			btnConfirm.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			tvTitle.setText("下載中");
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Pressing cancel only shows the confirmation prompt; the download keeps
					// running until confirm is pressed.
					setActiveGroupId(CANCEL_CONFIRM);
					isCancelStatus = true;
				}
			});
			break;
		case CANCEL_CONFIRM:
			if(IsUnZipProgress){
				tvDownloadCancelConfirm.setText(activity.getResources().getString(R.string.version_update_check_cancelunzip));
			}else{
				tvDownloadCancelConfirm.setText(activity.getResources().getString(R.string.version_update_check_cancelconfirm));
			}
			
			tvDownloadStatus.setVisibility(View.INVISIBLE);
			tvDownloadCancelConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.VISIBLE);
			tvTitle.setText("下載確認");
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Confirm does not wait for the loop: setting mIsCancel is seen at the next
					// buffer read, and the screen returns straight away after refreshing the list.
					isCancelStatus = false;
					if(IsUnZipProgress){
						mUnZip.StopUnZip();
					}else{
						mIsCancel = true;
					}
					UIGuidebookThemeList.RefreshGuidebookArray();
					returnToPrevious();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					isCancelStatus = false;
					setActiveGroupId(DOWNLOAD_PROGRESS);
				}
			});
			break;	
		}
	}
	
	public void setDownloadList(GuidebookCheckItem Item){
		mDownloadList.clear();
		mDownloadList.add(Item);
		isReadyToDownload = true;
	}
	
	public void setDownloadList(Vector<GuidebookCheckItem> Items){
		mDownloadList.clear();
		mDownloadList.addAll(Items);
		isReadyToDownload = true;
	}
	
	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		if (isCancelStatus) {
			setActiveGroupId(CANCEL_CONFIRM);
		} else {
			setActiveGroupId(DOWNLOAD_PROGRESS);
			
			btnConfirm.setLabelString(activity.getResources().getString(R.string.confirm));
			btnCancel.setLabelString(activity.getResources().getString(R.string.cancel));
			
			// The label starts at 0% before the first progress update arrives.
			if(isReadyToDownload) {
				tvDownloadStatus.setText(activity.getResources().getString(R.string.version_update_check_download) + "0%");
				startDownloading();
				isReadyToDownload = false;
			} else if(mIsUpdateDone) {
				if(mIsFail) {
					ShowFailMsg();
				} else {
					ShowDoneMsg();
				}
			}
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	public void setInit() {
		isCancelStatus = false;
	}
	
	
	/**
	 * Resets the flags and counters so a previous run's cancel or failure does not carry over.
	 */
	private void startDownloading() {
		mIsCancel = false;
		mIsFail = false;
		mIsUpdateDone = false;
		mSuccessCount = 0;
		mFailedCount = 0;
		
		Log.v("Guidebook","startDownloading");
		
		bgTask = new BackgroundTask(activity);
		Runnable exec = new Runnable() {
			public void run() {
				IsUnZipProgress = false;
				
				downloadFile = new File[mDownloadList.size()];
				
				for(int i = 0; i < mDownloadList.size(); i++) {
					if(mIsCancel == true) {
						break;
					}
					
					GuidebookCheckItem item = mDownloadList.get(i);
					
					mGuidebookName = item.name;//檔名
					mFileSize = item.fileSize;//檔案大小
					mCount = 0;
					try {
						//最多重試三次
						for(int retry = 0; retry < 3; ++retry) {
							if(downloadFile[i] == null && !mIsCancel)
								downloadFile[i] = getFile(item.downloadPath, item.name, item.downloadType);
							else
								break;
						}
					} catch (Exception e) {
						break;
					}
					
					// A cancel by the user or by a getFile error ends the whole list, and the
					// current item is counted as neither success nor failure.
					if(mIsCancel == false) {
						if(downloadFile[i] != null) {
							if(item.downloadType == UIGuidebookThemeList.UPDATE_GUIDEBOOK) {
								if(item.filePath.length() > 0) {
									File oldFilePath = new File(item.filePath);
									oldFilePath.delete(); //刪除舊檔
								}
								
								// Strips the four-character "temp" prefix that getFile adds for
								// UPDATE_GUIDEBOOK, so "tempABC.LYS" becomes "ABC.LYS". The old file
								// is deleted first so the new one takes its place.
								File newFile = new File(downloadFile[i].getParent() + "/" + downloadFile[i].getName().substring(4));//將名字改成拿掉temp
								downloadFile[i].renameTo(newFile);
							}
							mSuccessCount++;
							item.delete = true;
							
							// Setting the order only after a successful download leaves failed
							// items out of the theme sort.
							if(item.downloadType == UIGuidebookThemeList.NEW_GUIDEBOOK) {
								// NEW_GUIDEBOOK items are given order -1 in the theme sort.
								UIThemeSort.setGuidebookOrder(item.name, -1);
							}
						} else {
							mFailedCount++;
						}
					} else {
						break;
					}
				}
				//下載結束後更新列表
				UIGuidebookThemeList.RefreshGuidebookArray();
			}
		};
		
		Runnable postExec = new Runnable() {
			public void run() {
				// Example: with three items, if the second throws in getFile, mIsCancel and
				// mIsFail are both true, so the fail message is shown even though the first item
				// succeeded. A cancel by the user shows nothing because confirm has already left
				// the screen.
				if (!mIsCancel) {
					mIsUpdateDone = true;
					ShowDoneMsg();
				} else if (mIsFail) {
					mIsUpdateDone = true;
					ShowFailMsg();
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			public void run() {
			}
		};
		
		Runnable progressUpdate = new Runnable() {
			public void run() {
				// Example: 512000 of 1024000 bytes gives 50. If mFileSize is below the real size
				// the value is capped at 100; if mFileSize is 0, the division gives Infinity,
				// which the cap turns into 100, or NaN for 0/0, which the cast turns into 0.
				progress = (int) (((float)mCount/(float)mFileSize) * 100);
				
				if(progress > 100)
					progress = 100;
				
				tvDownloadStatus.setText(mGuidebookName + "\n" + activity.getResources().getString(R.string.version_update_check_download) + "："+ String.valueOf(progress) + "%");
			}
		};
		
		
		bgTask.execute(exec, postExec, cancel, progressUpdate);
	}
	
	/**
	 * Example: 2 successes and 1 failure join the three some_failed strings into one message; all
	 * failures use the failed string, and no failures use the success string.
	 */
	private void ShowDoneMsg() {
		setActiveGroupId(DOWNLOAD_PROGRESS);
		
		btnCancel.setLabelString(activity.getResources().getString(R.string.close));
		isCancelStatus = false;
		if(mFailedCount == 0) {
			if(tvTitle!=null)
				tvTitle.setText("下載完成");
			tvDownloadStatus.setText(String.format(activity.getResources().getString(R.string.guidebook_download_success), UIGuidebookThemeList.getTypeName()));
		} else {
			if(mSuccessCount == 0) {
				tvDownloadStatus.setText(String.format(activity.getResources().getString(R.string.guidebook_download_failed), UIGuidebookThemeList.getTypeName()));
			} else {
				String strMsg = String.format(activity.getResources().getString(R.string.guidebook_download_some_failed1), UIGuidebookThemeList.getTypeName());
				strMsg += String.format(activity.getResources().getString(R.string.guidebook_download_some_failed2), mSuccessCount);
				strMsg += String.format(activity.getResources().getString(R.string.guidebook_download_some_failed3), mFailedCount);
				tvDownloadStatus.setText(strMsg);
			}
		}
		// Close goes to mGoBackResIdAfterDone, whereas the fail path uses returnToPrevious.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mIsCancel = true;
				isCancelStatus = false;
				SceneManager.setUIView(mGoBackResIdAfterDone);
			}	
		});
	}
	
	private void ShowFailMsg() {
		setActiveGroupId(DOWNLOAD_PROGRESS);
		btnCancel.setLabelString(activity.getResources().getString(R.string.close));
		tvDownloadStatus.setText(String.format(activity.getResources().getString(R.string.guidebook_download_failed), UIGuidebookThemeList.getTypeName()));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mIsCancel = true;
				returnToPrevious();
			}	
		});
	}
	
	/**
	 * Returns the saved file, or null when nothing was read or an error occurred. Splitting
	 * strPath at its last slash and joining the parts again gives back the same URL string.
	 */
	private File getFile(String strPath, String strName, int Type) {
		File df = null;
		String strFileFullPath = "";
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String strFileName = strPath.substring(strPath.lastIndexOf("/") + 1, strPath.length());
			String strDomainName = strPath.substring(0, strPath.lastIndexOf("/") + 1);

			URL myURL = new URL(strDomainName + strFileName);
			URLConnection conn = myURL.openConnection();
			conn.connect();

			is = conn.getInputStream();
			if (is == null) {
				mIsCancel = true;
				mIsFail = true;
				Log.v("Guidebook","stream is null");
				throw new RuntimeException("stream is null");
			}

			strName = strName + ".LYS";
			
			//先下載為tempXXX.LYS的檔案，全部下載完後再改檔名
			if(Type == UIGuidebookThemeList.UPDATE_GUIDEBOOK) {
				// UPDATE_GUIDEBOOK downloads go to a temp-prefixed name and are renamed only after
				// a successful download.
				strFileFullPath = UIGuidebookThemeList.GUIDEBOOK_PATH + "temp" + strName;
			} else {
				strFileFullPath = UIGuidebookThemeList.GUIDEBOOK_PATH + strName;
			}
			df = new File(strFileFullPath);
			// Removes any earlier copy so the bytes are written into an empty file.
			if (df.exists()) {
				df.delete();
			}
			df.createNewFile();

			fos = new FileOutputStream(df);

			byte buf[] = new byte[1024];
			// Reads up to 1024 bytes at a time and publishes the running total, so a cancel is
			// seen within one buffer.
			do {
				// read from Internet
				int numread = is.read(buf);

				if (numread <= 0) {
					Log.v("Guidebook", strName + " mCount="+mCount);
					break;
				}

				fos.write(buf, 0, numread);

				mCount += numread;
				bgTask.setPublishProgress(mCount);
				if (mIsCancel) {
					break;
				}
				
			} while (true);

			fos.close();
			is.close();
			
			// The partial file is deleted on cancel; the caller checks mIsCancel before it uses
			// the returned value.
			if (mIsCancel) {
				df.delete();
			}
			
			// A stream that ends before any data arrives gives null, which lets the retry loop try
			// again.
			if (mCount <= 0) {
				df = null;
			}

		} catch (Exception e) {
			// Any failure closes both streams, deletes the partial file and sets both flags. This
			// ends the retries and the item loop, and postExec then shows the fail message.
			e.printStackTrace();
			DeviceUtils.closeQuietly(fos);
			DeviceUtils.closeQuietly(is);
			if (df != null) {
				df.delete();
			}
			df = null;
			mIsCancel = true;
			mIsFail = true;
			
			if(strFileFullPath != null) {
				Log.v("Guidebook","getFile Exception:" + strFileFullPath);
			}
		}
		return df;
	}
	
	//打開檔案
	private void openFile(File f) {
		// The NEW_TASK flag is added to the ACTION_VIEW intent, and the file URI is paired with
		// the type from getMIMEType.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);


		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);


		activity.startActivity(intent);

	}
	//把檔名轉換成MIME    
	private String getMIMEType(File f) {   
	  String fName = f.getName();
	  String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
	  String type = "";   
	  
	  if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {   
	        type = "audio";   
	  }else if (end.equals("3gp") || end.equals("mp4")) {   
	        type = "video";   
	  }else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {   
	        type = "image";   
	  }else if (end.equals("apk")) {   
	        type = "application/vnd.android.package-archive";   
	  }else {   
	        type = "*";   
	  }   
	    
	  if (!end.equals("apk")) {
		  type += "/*";   
	  }   
	    
	    return type;   
	}  
	
	/**
	 * Stores the unzip percentage and publishes it through bgTask, so bgTask must already exist,
	 * which startDownloading ensures.
	 */
	public void UnZipCB(int percentage) {
		this.progress = percentage;
		bgTask.setPublishProgress(progress);
	}
	
	public void SetGoBackResIdAfterDone(int ResId) {
		mGoBackResIdAfterDone = ResId;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
			if (btnConfirm.getVisibility() == View.VISIBLE) {
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnConfirm);
				}
			}
			result = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if (btnCancel.getVisibility() == View.VISIBLE) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}
			} else {
				btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
				if(btnConfirm.getVisibility() == View.VISIBLE) {
					View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnConfirm);
					}
				}
			}
			result = true;
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
}
