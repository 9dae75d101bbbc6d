/*
 * Sets up cloud speech recognition and sends an audio file to it. `init` loads the account, then
 * initialises the system helper and then the recognition helper, stopping at the first failure.
 * `startUploadFileToHci` runs the cloud recognition pass for a file. `release` shuts the helpers
 * down in reverse order. Every public step catches and prints exceptions and errors, so callers
 * get no failure signal.
 */
package com.velvalia.asr;

import android.content.Context;
import android.util.Log;

import com.tortafen.utility.DebugHelper;
import com.velvalia.sys.AccountInfo;
import com.velvalia.sys.HciCloudSysHelper;

public class HciCloudAsrApi {

	private static final String TAG = "HciCloudAsrActivity";
	/**
	 * Read once per instance, and decides whether `log` writes anything.
	 */
	private boolean DEBUG = DebugHelper.checkOpen();

	private AccountInfo mAccountInfo;
	private HciCloudSysHelper mHciCloudSysHelper;
	private HciCloudAsrHelper mHciCloudAsrHelper;

	public HciCloudAsrApi(Context context) {
		init(context);
	}

	/**
	 * The order matters: the account must load before the helpers exist, and system init must
	 * return 0 before recognition init runs. A non-zero code from either one stops the sequence
	 * and is only logged.
	 */
	public void init(Context context) {

		try {
			mAccountInfo = AccountInfo.getInstance();

			// isLoadFailed is true when loadAccountInfo returns false. That path returns early
			// and leaves both helpers unset.
			boolean isLoadFailed = !mAccountInfo.loadAccountInfo(context);
			if (isLoadFailed) {
				log("Account load fail");
				return;
			} else {
				log("Account load success");
			
				// Both helpers are process-wide singletons, shared with every other caller of
				// `getInstance`.
				mHciCloudSysHelper = HciCloudSysHelper.getInstance();
				mHciCloudAsrHelper = HciCloudAsrHelper.getInstance();

				// 初始化
				int initResult = mHciCloudSysHelper.init(context);
				
				// 判断是否初始化成功
				if (initResult != 0) {
					log("hci init error, error code = " + initResult);
					return;
				} else {
					log("hci init success");
				}
				
				
				// 初始化识别
				initResult = mHciCloudAsrHelper.init(context);
				if (initResult != 0) {
					log("nasr init error " + initResult);
					return;
				} else {
					log("asr init success");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	
	public void startUploadFileToHci(Context context,String sFileName){
		try {
			// Only capability keys that contain "cloud" are sent. With any other key the call does
			// nothing.
			if(mAccountInfo.getCapKey().contains("cloud")){
				mHciCloudAsrHelper.cloudRecogFreeTalkEncode(context, sFileName);
				// Logged once the call returns; the helper reports its own failures only through
				// its log.
				log("FreeTalk success");
			}
		} catch (Exception e) {
			e.printStackTrace();

		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	private void log(String msg){

		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * Releases recognition before the system instance, the reverse of `init`.
	 */
	protected void release() {

		try {
			// 释放识别实例
			mHciCloudAsrHelper.release();
			// 释放系统实例
			mHciCloudSysHelper.release();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	
}
