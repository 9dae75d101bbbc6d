/*
 * Runs speech recognition on a background thread and reports its progress and outcome as messages
 * to the given Handler. start sets the sample rate and engine model, then launches mVSRRunnable,
 * which opens the recorder, feeds each recorded block to Vsr and optionally writes the audio to a
 * wave file. stop sets the volatile mStop flag, which the loop polls, and joins the thread before
 * clearing the flag, so one instance can be started again afterwards.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.prilaren.debug.Debug;
import com.prilaren.engine.Vsr;
import com.tortafen.n5.ui.vr.BaseVoiceControlActivity;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recognizer {
	private static final String LOG_TAG = "Recognizer";
	protected static final boolean DEBUG = true;
	private volatile boolean mStop = false;
	private int mRecognizer = 0;
	private Thread mThread = null;
	private Context mSDK;
	private Handler mHandler=null;
	private int mVSRTimeout = 10000;
	private int mSampleRate=8000;

	private static final int ACTION_8K_VSR = 1;
	private static final int ACTION_16K_VSR = 2;

	// dump the recorded audio to a wave file for debugging
	public static boolean mDumpWave = false;

	// sent when the recorder cannot be initialized
	public static final int MSG_RECORDER_INITIALIZE_FAIL = -2000;
	
	public Recognizer(Context sdk, Handler event_handler) {
		mSDK=sdk;
		mHandler=event_handler;
	}

	/**
	 * Any iSpeechMode other than 1 or 2 keeps the previous sample rate and model setting; the
	 * parameter shadows the field it is copied into.
	 */
	public void start(int mRecognizer, int iSpeechMode) {
		this.mRecognizer = mRecognizer;
		
		if( iSpeechMode== ACTION_16K_VSR )
		{
			mSampleRate = 16000;
			Vsr.SetVsrUse16kModel( true );
		}
		else if( iSpeechMode == ACTION_8K_VSR )
		{
			mSampleRate = 8000;
			Vsr.SetVsrUse16kModel( false );
		}
		
		mThread = new Thread(mVSRRunnable);
		mThread.start();
	}

	/**
	 * Blocks the caller until the recognition thread returns; mStop is cleared only after the
	 * join, so the thread's finally block still sees it set and reports an abort.
	 */
	public void stop() {
		if (mStop)
			return;

		mStop = true;

		try {
			if (mThread != null) {
				mThread.join();
				mThread = null;
			}
		} catch (NullPointerException e) {
			Debug.e(LOG_TAG, e.toString());
		} catch (Exception e) {

		}

		mStop = false;
	}

	private Runnable mVSRRunnable = new Runnable() {

		public void run() {
			// result codes: 1 = ok, 2 = aborted, 3 = timeout, 4 = open wave failed, 5 = failed
			int recog_result = CNPMessage.MSG_RECOGNITION_ABORT;
			WaveRecord recorder = new WaveRecord();
			short[] buffer = null;
			Debug.d(DEBUG, LOG_TAG, String.format("mSample = %d, mVSRTimeout = %d", mSampleRate, mVSRTimeout));

			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

			// One recorder block is 160 ms of audio: 8000 * 160 / 1000 = 1280 samples at 8 kHz,
			// 2560 at 16 kHz.
			int vsrampSize = mSampleRate * 160 / 1000;
			recorder.initialize(1, 16, mSampleRate, vsrampSize, 0x19);
			// Initialization is retried once; if both attempts fail, the thread returns without
			// sending MSG_RECOGNITION_END.
			if (false == recorder.isInitOK()) {
				recorder.initialize(1, 16, mSampleRate, vsrampSize, 0x19);
				if (false == recorder.isInitOK()) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORDER_INITIALIZE_FAIL, 0, 0));
					return;
				}
			}

			recorder.start();
			mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECOGNITION_START, 0, 0));

			{
				// open wave file
				WaveFile waveFile = null;
				try {

					if (mDumpWave) {
						// for dumping wav files
						Date now = new Date();
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
						waveFile = new WaveFile(mSDK, String.format("record_%s.wav", format.format(now)));
						waveFile.setFormat(16, 1, mSampleRate);
						Debug.d(DEBUG, LOG_TAG, String.format("record_%s.wav", format.format(now)));
					}

					// set timeout
					Vsr.SetTimeout(mRecognizer, (short)mVSRTimeout);

					int block_number = 0;
					// With the 10000 default this gives 10000 / 80 + 10 = 135 blocks before the
					// loop gives up.
					int timeout_number = mVSRTimeout / 80 + 10;
					int ret = Vsr.StartRecognition(mRecognizer);
					if (ret != 0) {
						Debug.d(DEBUG, LOG_TAG, "Fail to start recognition. error code =" + ret);
						throw new Exception("Fail to start recognition");
					}

					// Once a block has arrived, a null read reuses the previous buffer, so that
					// block is passed to the engine again.
					do {
						short[] sample_data = recorder.getShortWave();
						if (sample_data != null) {
							buffer = sample_data;
						}
						// Before any audio arrives, null reads still count toward timeout_number,
						// so a silent recorder ends the loop with code 3 (timeout) or, after stop,
						// code 2 (aborted).
						if (buffer == null) {
							if (mStop || ++block_number > timeout_number) {
								ret = mStop ? 2 : 3;
								break;
							}
							continue;
						}
						
						int amp = BaseVoiceControlActivity.sqrtToInt(BaseVoiceControlActivity.computeAmplitude(buffer));
						// arg1 carries the block's amplitude and arg2 the fixed value 1000.
						mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECORD_ING, amp, 1000));
						
						Debug.d(DEBUG, LOG_TAG, "sample_data.length = " + buffer.length);
						ret = Vsr.AddSample(mRecognizer, buffer, buffer.length);
						Debug.d(DEBUG, LOG_TAG, "Add Sample result = " + ret);

						// for dumping wav files
						if (waveFile != null) {
							waveFile.writeData(buffer);
							Debug.d(DEBUG, LOG_TAG, "waveFile.writeData(sample_data);");
						}

						block_number++;
						Debug.d(DEBUG, LOG_TAG, "block_number = " + block_number);
						Debug.d(DEBUG, LOG_TAG, "ret=" + ret);
						// -3 and -31: the engine needs more samples
						if (ret == -3 || ret == -31) {
							// The engine is waiting for more input; the recognition ends as a
							// timeout only once the block count passes timeout_number.
							if (block_number > timeout_number) {
								ret = CNPMessage.MSG_RECOGNITION_TIMEOUT;

								Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_TIMEOUT");
								break;
							}
							
						} else if(ret == 0){
							ret = CNPMessage.MSG_RECOGNITION_OK;

							Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_OK");
							break;
						} else if(ret == -2){
							ret = CNPMessage.MSG_RECOGNITION_TIMEOUT;

							Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_TIMEOUT");
							break;
						} else {

							ret = CNPMessage.MSG_RECOGNITION_FAIL;

							Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_FAIL");
							break;
						}

						// Only reached after a -3 or -31 result, because every other branch breaks
						// out of the loop.
						if (mStop) {

							ret = CNPMessage.MSG_RECOGNITION_ABORT;

							Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_ABORT");
							break;
						}
					} while (true);

					recog_result = ret;

				} catch (FileNotFoundException e) {

					recog_result = CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;

					Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL");

				} catch (Exception e) {

					// This also catches the exception thrown when StartRecognition returns a
					// nonzero code.
					recog_result = CNPMessage.MSG_RECOGNITION_FAIL;

					Debug.d(DEBUG, LOG_TAG, "MSG_RECOGNITION_FAIL");

				} finally {
					// Runs on every path after recorder.start, so the recorder is stopped and
					// released and any dump file is closed even when recognition throws.
					recorder.stop();
					Debug.d(DEBUG, LOG_TAG, "recorder.stop();");

					recorder.release();
					Debug.d(DEBUG, LOG_TAG, "recorder.release();");
					if (null != waveFile) {
						try {
							waveFile.close();
						} catch (Exception e) {

						}
					}

					// a stopped recognition always reports "aborted"
					if (mStop) {
						recog_result = CNPMessage.MSG_RECOGNITION_ABORT;
					}
				}
			}

			// arg1 carries the final result code, which the abort check above may have overridden.
			mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECOGNITION_END, recog_result, 0));
			Debug.d(DEBUG, LOG_TAG, "Recognition ends : " + recog_result);
		}
	};
}
