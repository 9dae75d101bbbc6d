/*
 * Drives the native CNaviPro speech engine. Init creates one engine handle, SetParam stores the
 * timeout and the Handler, and Start launches a worker thread that records 16 kHz mono audio in 80
 * ms blocks, feeds each block to the engine and posts progress and the outcome as CNPMessage
 * codes. Stop raises the shared mbStop flag and waits for the worker to finish. After
 * MSG_RECOGNITION_END, GetNBest reads the ranked results from the same handle. The worker posts to
 * the Handler given to SetParam, so SetParam must run before Start, and Release frees the handle.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CNaviPro;
import com.tortafen.voice.StartUseView;
import com.tortafen.n5.ui.vr.BaseVoiceControlActivity;
import com.tortafen.utility.DebugHelper;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class CNPRecog {
	private final static String TAG = "CNPRecog";

	/**
	 * Gates every DebugHelper.logDebugIf call in this class.
	 */
	protected final static boolean DEBUG = StartUseView.supportedCopy; // for all debug info.

    /// amplitude's denominator
    private static final int AMPLITUDE_DENO = 2000;

	// For what to be recognized.
	public static final int CMD_POI_ADDR_RECOGNIZE = 0;
	
	static final boolean NEED_DUMP_WAVE_FILE = false;


	// 實際參與者語音辨識的物件有限制為1個
	public static final int MAX_RECOGNIZE_NUM = 1;
	
    /**
     * Used as the index into mACNPHandler, which has MAX_RECOGNIZE_NUM (1) slots, so only 0 is a
     * valid value.
     */
    private int m_nActiveRecogType = CMD_POI_ADDR_RECOGNIZE;
	// 目前語音辨識物件的狀態
	private boolean mbStop = false;
	private boolean mbTimeOver = false;
	private boolean mbOver = false;
	
	/**
	 * SetParam replaces this value; the worker turns it into a block limit, for example 10000 / 80
	 * + 10 = 135 blocks.
	 */
	private int mCNPTimeout = 10000; // ms.


	/**
	 * 16000 Hz; it sets the block size in the worker and the sample counts derived in SetParam and
	 * Start.
	 */
	private int mSampleRate = 16 * 1000;
	private int mTotalSize = 0;
	/**
	 * Sample count that covers the timeout, set by SetParam: 10000 ms at 16000 Hz gives 160000.
	 */
	private int mMaxSize = 0;
	
	/**
	 * Start sets both values, converting milliseconds to samples: 200 ms gives 200 * 16000 / 1000
	 * = 3200.
	 */
	private int mSkipRecodingHeaderInMS = 0;
	private int mSkipRecodingHeaderSize = 0 ;

	// 執行緒與控制物件
	private Thread mThread = null;
	/**
	 * Receives every CNPMessage the worker posts, on the Handler's own thread.
	 */
	private Handler mHandler = null;
	// CNP 引擎的 handle
	private int [] mACNPHandler = null;
	private CNaviPro mCNP = null;
	// Context
	private Context mContext;
	
	/**
	 * Outcome code of the last run, written by the worker and sent as arg1 of MSG_RECOGNITION_END.
	 */
	private int return_value;
	// 錯誤代碼
	public static final int
		CNP_SUCCESS 					= 0,
		CNP_ERR_NoCNPInstance 			= -201,
		CNP_ERR_NoHandler 				= -202,
		CNP_ERR_Initialize_POI_Fail 	= -203,
		CNP_ERR_Initialize_Address_Fail = -204,
		CNP_ERR_SetParamFail 			= -205;
	
	// 錄音與辨識的執行緒
	private Runnable mCNPRecog = new Runnable () {
		// Records, feeds the engine and reports; each path that gets past recorder setup ends with
		// CVOCRecogEnd and one MSG_RECOGNITION_END.
		@Override
		public void run () {
			// Starts as failure so that an exception before any result still reports
			// MSG_RECOGNITION_FAIL.
			return_value = CNPMessage.MSG_RECOGNITION_FAIL;
			WaveRecord waveRecord = new WaveRecord();

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			
			// 錄音長度為10ms的整倍數
			// Set size of read sample.
			final int record_time = 160; // ms.
			// 16000 * 160 / 1000 = 2560, but the buffer below holds half that, 1280 shorts, so
			// each read covers 80 ms; the timeout math divides by 80 to match.
			final int nSampleCount = mSampleRate * record_time / 1000;
			
			short[] sample_data = new short[nSampleCount / 2];
			
			// Step 1: Init the recording.
	        waveRecord.initialize(1, 16, mSampleRate, nSampleCount, 25);

			// Retries setup once; if it still fails, only MSG_RECORD_FAIL is posted, with no
			// MSG_RECOGNITION_END and no CVOCRecogEnd.
			if(!waveRecord.isInitOK()) {
				   waveRecord.initialize(1, 16, mSampleRate, nSampleCount, 25);
					if(!waveRecord.isInitOK()) {
						mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECORD_FAIL, 0, 0));
						return;
					}
				}

			DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.0");
			DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.0.1");
			
			WaveFile waveFile = null;
			String fileName = null;

			try {
				// The dump is optional: errors while creating the file are printed and recording
				// goes on without it, and fileName may already be set even though waveFile stays
				// null.
				if (DebugHelper.needDumpAnyWave(mContext))
				{
					try {
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
						fileName = String.format("temp_%s.wav", dateFormat.format(date));
						
						waveFile = new WaveFile(mContext, fileName);
						waveFile.setFormat(16, 1, mSampleRate, true);
					}
					catch (Error e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
		        }
				
				int block_number = 0;
				// Hard cap on blocks read: with the default 10000 ms, 135 blocks of 80 ms is about
				// 10.8 s of audio.
				int timeoutBlockNumber = (mCNPTimeout / 80) + 10;
				DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.1");
				
				// The recorder starts before MSG_RECOGNITION_START is posted and before the engine
				// starts.
				waveRecord.start();
				
				// 辨識開始
				mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECOGNITION_START, 0, 0));
				
				DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.2");

				int RecordUse = -1;
				
					// A nonzero code throws, so the generic catch below reports
					// MSG_RECOGNITION_FAIL.
					RecordUse = mCNP.CVOCRecogStart(mACNPHandler[m_nActiveRecogType]);

				if (RecordUse != 0) {
					DebugHelper.logDebugIf(DEBUG, TAG, "Fail to start recognition. error code =" + RecordUse);
					throw (new Exception("Fail to start recognition"));

				}
				// 錄音與辨識開始
				DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.3");
				
				for (;;) {
					// The loop also ends when a read returns less than a full 1280-sample block.
					boolean has_data = (waveRecord.readShortWave(sample_data) == sample_data.length);
					
					// 讀不到完整的一段錄音就結束
					if (!has_data) {
						break;
					}

					// arg1 carries the block's amplitude and arg2 the fixed denominator 2000, so a
					// receiver can scale volume as a ratio.
					int next_amplitude = BaseVoiceControlActivity.sqrtToInt(BaseVoiceControlActivity.computeAmplitude(sample_data));

					mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECORD_ING, next_amplitude, AMPLITUDE_DENO));

					int nPoisrsLen = sample_data.length;
					// The engine's return code for this block decides below whether to keep
					// recording.
					int nResult = mCNP.CVOCAddSample(mACNPHandler[m_nActiveRecogType], sample_data, nPoisrsLen);

					if (null != waveFile) {
						try {
							// 錄音結果樣音輸出
							waveFile.writeData(sample_data);
							DebugHelper.logDebugIf(DEBUG, TAG, "waveFile.writeData(sample_data);");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
	
					block_number ++;
					
					DebugHelper.logDebugIf(DEBUG, TAG, "block_number = " + block_number);
					// 送出錄音與辨識結果
					if (nResult == 0) {
						// 0 means the engine has a result; -1052 and -1053 mean it needs more
						// audio; -1101 is the engine's own timeout; any other code is a failure.
						mbOver = true;
						return_value  = CNPMessage.MSG_RECOGNITION_OK;
						DebugHelper.logDebugIf(DEBUG, TAG, "MSG_RECOGNITION_OK");
						break;
					} 
					else if (nResult == -1052 || nResult == -1053) {
						// 引擎尚未產生結果，繼續錄音
						if (block_number > timeoutBlockNumber){
							// The block-cap timeout leaves mbOver unset, unlike the other exits.
							return_value  = CNPMessage.MSG_RECOGNITION_TIMEOUT;
							DebugHelper.logDebugIf(DEBUG, TAG, "MSG_RECOGNITION_TIMEOUT");
							break;
						}
						else if (mbStop) {
							// mbStop is checked only while the engine still wants audio; the
							// finally block maps a stop seen on any other path to ABORT as well.
							mbOver = true;
							return_value  = CNPMessage.MSG_RECOGNITION_ABORT;
							DebugHelper.logDebugIf(DEBUG, TAG, "MSG_RECOGNITION_ABORT");
							break;
						}
					}
					else if(nResult == -1101)
					{
						// 引擎回報辨識逾時
						mbOver = true;
						// The engine's own timeout is reported with the same code as the block
						// cap.
						return_value  = CNPMessage.MSG_RECOGNITION_TIMEOUT;
						DebugHelper.logDebugIf(DEBUG, TAG, "MSG_RECOGNITION_TIMEOUT");
						break;
					}
					else {
						mbOver = true;
						return_value  = CNPMessage.MSG_RECOGNITION_FAIL;
						DebugHelper.logDebugIf(DEBUG, TAG, "MSG_RECOGNITION_FAIL");
						break;
					}
				}
			} catch ( FileNotFoundException e ) {
				// Reported as MSG_RECOGNITION_OPEN_WAVE_FAIL instead of the generic failure.
				mbOver = true;
				return_value  = CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;
				Debug.e(TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL", e);
			}
			catch (Exception e){
				mbOver = true;
				return_value  = CNPMessage.MSG_RECOGNITION_FAIL;
				
				Debug.e(TAG, "MSG_RECOGNITION_FAIL", e);
			}
			finally
			{
				DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.6");
				
				// Cleanup errors are swallowed so that CVOCRecogEnd and the end message still
				// follow.
				try {
					if (null != waveFile)
					{
						waveFile.close();
					}
					waveRecord.stop();
					waveRecord.release();
				} 
				catch ( Exception e ) {
				}
				DebugHelper.logDebugIf(DEBUG, TAG, "mCNPRecog Step.6.1");
				
				// A pending stop replaces any result, even MSG_RECOGNITION_OK, with ABORT.
				if (mbStop) {
					mbOver = true;
					return_value  = CNPMessage.MSG_RECOGNITION_ABORT;
				}
			}
			
			// Called even when CVOCRecogStart failed.
			mCNP.CVOCRecogEnd(mACNPHandler[m_nActiveRecogType]);
			// 辨識與錄音結束
			mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECOGNITION_END, return_value, 0, fileName));
			// obj of the end message is the dump file name, or null when no dump was made.
			DebugHelper.logDebugIf(DEBUG, TAG, "Recognition ends : " + return_value);
		
		}
	}; // run

	/**
	 * Creates the engine object only; SetCnpPath and Init must follow before recognizing.
	 */
	public CNPRecog(Context context) { 
		mCNP = new CNaviPro();
		mContext = context;
	} // CNPRecog

	/**
	 * Passes both directories straight to the engine and returns its code unchanged.
	 */
	public int SetCnpPath(String strLibPath, String StrEinPath) {
		if (null != mCNP) {
			DebugHelper.logDebugIf(DEBUG, TAG, "strLibPath = " + strLibPath + ", strEinPath = " + StrEinPath);
			return mCNP.CVOCSetLibDir(strLibPath, StrEinPath);
		}
		else {        
			Debug.e(TAG, "CNP handle is null.");
			return CNP_ERR_NoCNPInstance;
		}
	} // SetCnpPath

	/**
	 * Fills only slot 0; a zero handle means failure, and nResult[0] carries the engine's detail
	 * code for the log.
	 */
	public int Init(String EinFileName, String strTclFile, int[] nLoadList, int nListNum, int[] nResult) {
		if (null != mCNP) {
			mACNPHandler = new int[MAX_RECOGNIZE_NUM];

			DebugHelper.logDebugIf(DEBUG, TAG, "ein file name = " + EinFileName);

			mACNPHandler[0] = mCNP.CVOCInitEx(EinFileName, strTclFile, nLoadList, nListNum, nResult);
			if (mACNPHandler[0] == 0 ){
				Debug.e(TAG, "fail to init CNaviPro, <" + EinFileName + ">, " + nResult[0]);
				return CNP_ERR_Initialize_POI_Fail;
			}
			return  CNP_SUCCESS;
		}
		else {
			return CNP_ERR_NoCNPInstance;
		}
	} // Init


	/**
	 * Clears the handle array, so the methods that index it directly must not run again until
	 * Init.
	 */
	public int Release() {
		if (null != mCNP && null != mACNPHandler) {
			if (0 != mACNPHandler[0]) {
				mCNP.CVOCRelease(mACNPHandler[0]);
			}
			mACNPHandler = null;
			return  CNP_SUCCESS;
		}
		else {
			return CNP_ERR_NoCNPInstance;
		}
	} // Release

	/**
	 * Rejects a non-positive timeout or a null handler without changing any state.
	 */
	public int SetParam(Handler myHandler, int vr_time_out) {
		
		if (null != mCNP) {
			// 檢查辨識逾時設定
			// 檢查handler為null
			if (vr_time_out <= 0 || null == myHandler) {
                return CNP_ERR_SetParamFail;
			}
			// default timeout is 10000 msec
			mCNPTimeout = vr_time_out;

			mMaxSize = mCNPTimeout * mSampleRate / 1000;

			mHandler = myHandler;
			return CNP_SUCCESS;
		}
		else {
			return CNP_ERR_NoCNPInstance;
		}
	} // SetParam

	/**
	 * Resets the flags and spawns a new worker; with need_wait the caller blocks until the worker
	 * ends, and an interrupt just ends the wait early.
	 */
	public void Start(int new_recog_type, int default_skip_recoding_header, boolean need_wait)
	{
		mbTimeOver = false;
		mbStop = false;
		mbOver = false;
		mSkipRecodingHeaderInMS = default_skip_recoding_header;
		mSkipRecodingHeaderSize = mSkipRecodingHeaderInMS * mSampleRate / 1000;

		m_nActiveRecogType = new_recog_type;
		
		mThread = new Thread(mCNPRecog);
		mThread.start();
		
		// 同步的阻擋狀態
		if (need_wait){
			try {
				if (null != mThread) {
					mThread.join();
					mThread = null;
				}
			} catch ( InterruptedException e) {
			}
		}
	} // Start

	/**
	 * Sets mbStop, joins the worker and clears the flag again; it does nothing once mThread is
	 * null, as after a waited Start.
	 */
	public void Stop() {
		// 如果還在辨識中,就中斷它
		if ((null != mThread) && !mbStop) {
			mbStop = true;
			try {
					if (null != mThread) {
						mThread.join();
						mThread = null;
					}
				} catch ( NullPointerException e) {
					Debug.e(TAG, e.toString());
				} catch ( Exception e) {

				}
			mbStop = false;
		}
	} // Stop

	/**
	 * True only while the last started worker thread is still running.
	 */
	public boolean isRecog() {
		if (null != mThread) {
			return mThread.isAlive();
		}
		else {
			return false;
		}
	} // isRecog

	/**
	 * Returns 0 when the handle is 0; mACNPHandler must not be null here.
	 */
	public int GetNewWordNum() {
		if (null != mCNP && 0 != mACNPHandler[0]) {
			return mCNP.CVOCGetNewWordNum(mACNPHandler[0]);
		}
		return 0;
	} // GetNewWordNum

	public int GetMaxNewWordNum(){
		int nRetVal = 0;
		if (null == mCNP) {
			return nRetVal;
		}
		
		return mCNP.CVOCGetMaxNumNewWord();
	} 
	
	// Get N best result
	public int GetNBest( int [] nANBest, LinkedHashMap<Integer, ResData> anResult) {
		// Sizes the kind arrays from nANBest[0] as passed in, before the engine updates it.
		return GetNBest(nANBest, anResult, new Integer[nANBest[0]], new Integer[nANBest[0]]);
	}

	// Get N best result
	public int GetNBest( int [] nANBest, LinkedHashMap<Integer, ResData> anResult, Integer[] aCmdKinds, Integer[] aResultKinds) {
		// Calls the engine twice: first with null buffers to learn the character length, the
		// result count in nANBest[0] and nPrimLen[0], then again to fill buffers of those sizes.
		int nRetVal = -1;
		int nResLen = 0;
		int[] nPrimLen = null;
		
		nPrimLen = new int[1];

		nResLen = mCNP.CVOCGetMixtureNBest(mACNPHandler[m_nActiveRecogType], nANBest, null, null, null, nPrimLen, null);

		DebugHelper.logDebugIf(DEBUG, TAG, "nResLen = " + nResLen + ", nANBest[0] = " + nANBest[0]);
		
		if ( nResLen <= 0 ) {
			// 取得結果不足
			return nResLen;
		}
		else if ( nANBest[0] <= 0 ) {
			// No entries are produced; the engine's count is passed back as is.
			nRetVal = nANBest[0];
		}
		else {
			// 取得國字長度
			String strResult = null;
			char[] chAResult = new char[nResLen];
			int[] nKind = new int[nANBest[0]];
			int[] nScore = new int[nANBest[0]];
			int[] nRsltKindNum = new int[nANBest[0]];
			int[] nPrimIndex = new int[nPrimLen[0]];
			int nOffset = 0;

			mCNP.CVOCGetMixtureNBest(mACNPHandler[m_nActiveRecogType], nANBest, chAResult, nKind, nRsltKindNum, nPrimLen, nPrimIndex);
			
			DebugHelper.logDebugIf(DEBUG, TAG, "chAResult Len = " + chAResult.length);
			DebugHelper.logDebugIf(DEBUG, TAG, "word id array length = " + nPrimLen[0]);
			// Set result data
			int nIndex = 0;
			int nOffset2 = 0;
			for (int i = 0 ; i < nANBest[0] ; i++) {
				// Results are packed back to back, each ended by '\0'; for "AB\0C\0" the scan
				// yields "AB" and then "C".
				for (nOffset = nIndex ; chAResult[nIndex] != '\0' ; nIndex++);
					strResult = String.copyValueOf(chAResult, nOffset, nIndex - nOffset);
					
					anResult.put(i, new ResData(nScore[i], strResult));

					// cmd and result kind settings
					Integer cmdKind = nPrimIndex[i];
					Integer resultKind = nKind[i];
					aCmdKinds[i] = (null != cmdKind)? cmdKind.intValue() : 0;
					aResultKinds[i] = (null != resultKind)? resultKind.intValue() : 0;

					DebugHelper.logDebugIf(DEBUG, TAG, i + ", strResult = " + strResult);
					DebugHelper.logDebugIf(DEBUG, TAG, i + ", ResultKind = " + nKind[i]);
					DebugHelper.logDebugIf(DEBUG, TAG, "word id number = " + nRsltKindNum[i]);
					DebugHelper.logDebugIf(DEBUG, TAG, "Command Kind Id:" + aResultKinds[i]);
					DebugHelper.logDebugIf(DEBUG, TAG, "CustomCmd Kind Id:" + aCmdKinds[i]);

					// The log walks nPrimIndex in runs of nRsltKindNum[i], with nOffset2 kept
					// across entries.
					for(int m = 0; m < nRsltKindNum[i];m++)
					{
						DebugHelper.logDebugIf(DEBUG, TAG, "["+nPrimIndex[nOffset2++]+"]");
					}
					DebugHelper.logDebugIf(DEBUG, TAG, " ");
					// Steps past the terminator to the start of the next result.
					nIndex++ ;
				}
			
				nRetVal = nANBest[0];
		}
		return  nRetVal;
	}	
	
    /**
     * An inner, non-static class, so code outside CNPRecog must create instances through a
     * CNPRecog object.
     */
    public class ResData {
		private static final long serialVersionUID = 1L;
		private int mScore;
		private String mResult;

		public ResData(int iScore, String strResult) {
			mScore = iScore;
			mResult = strResult;
		} // ResData
		public int getScore() {
			return mScore;
		} // getScore
		public String getResult() {
			return mResult;
		} // getResult
    } // ResData
    
    /**
     * True only when the engine answers 0; false when there is no engine or no handle.
     */
    public boolean setTimeout(int connTimeout, int recogTimeout){
		if (null != mCNP && 0 != mACNPHandler[0]) {
			int replyCode = mCNP.CVOCSetTimeout(mACNPHandler[0], connTimeout, recogTimeout);
			return replyCode == 0;
		}
		
    	return false;
    }
}
