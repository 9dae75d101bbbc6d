/*
 * Wraps the cloud speech recognition SDK in a singleton created on first use. `init` configures
 * the SDK with a data path derived from the app's files directory and with the account's
 * capability key. `cloudRecogFreeTalkEncode` then reads the whole audio file and opens a session.
 * It feeds the audio in 3200-byte blocks to voice check and passes the checked voice data to
 * recognition. Finally it logs the results, confirms the first one and stops the session.
 * `mCapKey` is re-read from AccountInfo both in `init` and on every recognition.
 */
package com.velvalia.asr;

import android.content.Context;
import android.util.Log;

import com.tortafen.utility.DebugHelper;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;
import com.velvalia.sys.AccountInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HciCloudAsrHelper {

	private final static String TAG = HciCloudAsrHelper.class.getSimpleName();
	
	/**
	 * Created on the first `getInstance` call and kept for the life of the process.
	 */
	private static HciCloudAsrHelper mInstance;
	private String mCapKey;

	private HciCloudAsrHelper() {
	}

	public static HciCloudAsrHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HciCloudAsrHelper();
		}
		return mInstance;
	}
	
	private boolean DEBUG = DebugHelper.checkOpen();

	public int init(Context context) {
		// 获取能力
		mCapKey = AccountInfo.getInstance().getCapKey();

		AsrInitParam asrInitParam = new AsrInitParam();

		// 灵云云服务的资源存放路径
		String dataPath = context.getFilesDir().getAbsolutePath().replace("files", "lib");
		// 能力所在的路径
		asrInitParam.addParam("dataPath", dataPath);
		asrInitParam.addParam("fileFlag", "android_so");
		// 初始化的能力
		asrInitParam.addParam("initCapKeys", mCapKey);
		// Returns the raw SDK code; 0 means success, which is what `HciCloudAsrApi` checks.
		int initResult = HciCloudAsr.hciAsrInit(asrInitParam.getStringConfig());
		if (initResult != 0) {
			Log.e(TAG, "Asr init failed: " + initResult);
		}else {
			log("Asr init success");
		}
		return initResult;
	}

	public void release() {
		int nRet = HciCloudAsr.hciAsrRelease();
		log("Asr release, result = " + nRet);
	}

	public void cloudRecogFreeTalkEncode(Context context, String sAudioFilePath) {
		
		log("CloudRecogFreeTalkEncode");

		// 1 读取文件
		byte[] voiceData = null;
		try {
			voiceData = getLocalFileData(context, sAudioFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// `voiceData` is null only when `getLocalFileData` threw. In that case no session is
		// started.
		if (null == voiceData) {
			log("Open input voice file" + sAudioFilePath + " error!");
			return;
		}

		// 2 设置会话参数
		mCapKey = AccountInfo.getInstance().getCapKey();
		// With a capability key "K" this gives "capkey=K,audioformat=pcm16k16bit,encode=opus". The
		// audio is described as 16 kHz 16-bit PCM, sent Opus-encoded.
		String sSessionConfig = "capkey=" + mCapKey + ",audioformat=pcm16k16bit,encode=opus";

		log("HciCloudAsr hciAsrSessionStart config: " + sSessionConfig);

		// 3 调用会话开始接口
		int nErrorCode = 0;
		// Filled in by `hciAsrSessionStart` and passed to every later call until the session
		// stops.
		Session nSessionId = new Session();
		nErrorCode = HciCloudAsr.hciAsrSessionStart(sSessionConfig, nSessionId);
		if (nErrorCode != 0) {
			log("HciCloudAsr hciAsrSessionStart return " + nErrorCode);
			return;
		}
		log("HciCloudAsr hciAsrSessionStart Success");

		String sRecogConfig = null;
		AsrRecogResult asrResult = new AsrRecogResult();
		VoiceCheckResult sCheckResult = new VoiceCheckResult();
		String sCheckConfig = "vadhead=10000,vadtail=500";

		// 4 调用语音检测接口
		voiceCheck(nSessionId, voiceData, sCheckResult, sCheckConfig, context);

		// 5 调用语音识别接口
		byte[] bBuff;
		// Recognition gets the voice data collected in `sCheckResult` across all checked blocks,
		// not the raw file bytes.
		bBuff = sCheckResult.getVoiceData();

		log("HciCloudAsr hciAsrRecog config\u5699\u8e1d\u856d" + sRecogConfig);

		// `sRecogConfig` is still null here, so no recognition config is passed.
		nErrorCode = HciCloudAsr.hciAsrRecog(nSessionId, bBuff,
				sRecogConfig, null, asrResult);
		if (0 != nErrorCode) {
			log("HciCloudAsr hciAsrRecog return " + nErrorCode);
			// The session is stopped on this early return as well as at the normal end.
			HciCloudAsr.hciAsrSessionStop(nSessionId);
			return;
		}
		log("HciCloudAsr hciAsrRecog Success");

		// 6 识别结果显示
		printAsrResult(asrResult);

		// 7 调用confirm接口
		confirmResult(asrResult, nSessionId);

		// 8 调用会话结束接口
		nErrorCode = HciCloudAsr.hciAsrSessionStop(nSessionId);
		if (nErrorCode != 0) {
			log("HciCloudAsr hciAsrSessionStop return " + nErrorCode);
		} else {
			log("HciCloudAsr hciAsrSessionStop Success\n");
		}
		return;
	}

	/**
	 * Sizes the buffer from `available()`, fills it with one `read`, and closes the stream before
	 * returning.
	 */
	private byte[] getLocalFileData(Context context, String fileName) throws IOException {
		byte[] data = null;
		File file = new File(fileName);
		FileInputStream in = new FileInputStream(file);

		int size = in.available();
		data = new byte[size];
		in.read(data, 0, size);
		in.close();
		return data;
	}

	private void voiceCheck(Session nSessionId, byte[] VoiceData,
			VoiceCheckResult sCheckResult, String sCheckConfig, Context context) {
		try {

			log("Asr Voice Check config:" + sCheckConfig);

			// Blocks carry flag 0 for the first, 1 for middle and 2 for the last. For 8000 bytes:
			// 0–3200 gets flag 0, 3200–6400 gets flag 1, 6400–8000 gets flag 2. A file of 3200
			// bytes or fewer sends only one block, flagged 0.
			int nPerLen = 3200;
			int nVoiceLen = VoiceData.length;
			int nFlag;
			int nLen = 0;
			for (; nLen < nVoiceLen; nLen += nPerLen) {
				if (0 == nLen) {

					nFlag = 0;
					// Shrinks the first block for short files so `arraycopy` stays in bounds; the
					// loop then steps by this size.
					nPerLen = Math.min(nPerLen, nVoiceLen);
					log("voice check begin......\n");
					log("nBegin-nEnd:" + nLen + "-" + (nLen + nPerLen)
							+ "\n");

				} else if ((nLen + nPerLen) >= nVoiceLen) {
					nFlag = 2;
					// Trims the last block to the bytes that remain, e.g. 8000 − 6400 = 1600.
					nPerLen = (nVoiceLen - nLen);
					log("nBegin-nEnd:" + nLen + "-" + (nLen + nPerLen)
							+ "\n");
					log("last part.........\n");

				} else {
					nFlag = 1;
					log("nBegin-nEnd:" + nLen + "-" + (nLen + nPerLen)
							+ "\n");
				}

				byte[] dataBlock = new byte[nPerLen];
				System.arraycopy(VoiceData, nLen, dataBlock, 0, nPerLen);

				// 调用语音检测接口
				log("sesionid:" + nSessionId + "flag:"
						+ nFlag + "sCheckConfig:"
						+ sCheckConfig + "\n");

				// The same `sCheckResult` object collects the state across every block.
				HciCloudAsr.hciAsrVoiceCheck(nSessionId,
						nFlag, dataBlock, sCheckConfig, sCheckResult);

				sCheckResult.getVoiceCheckState();
				sCheckResult.getVoiceCheckState();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * 识别结果
	 * 
	 * @param recogResult
	 */
	private void printAsrResult(AsrRecogResult recogResult) {
		try {
			// An empty list logs once. Each item whose text is null is logged on its own.
			if (recogResult.getRecogItemList().size() < 1) {
				log("recognize result is null");
			} else {
				for (int i = 0; i < recogResult.getRecogItemList().size(); i++) {
					if (recogResult.getRecogItemList().get(i).getRecogResult() != null) {
						String utf8 = recogResult.getRecogItemList().get(i)
								.getRecogResult();
						log("recognize result:" + utf8);
					} else {
						log("recognize result is null");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	private void confirmResult(AsrRecogResult recogResult, Session nSessionId) {
		// Only the first item is confirmed. An empty list skips the confirm call.
		if (recogResult.getRecogItemList().size() > 0) {
			int nErrorCode = HciCloudAsr.hciAsrConfirm(nSessionId,
					recogResult.getRecogItemList().get(0).getRecogResult());
			log("HciCloudAsr hciAsrConfirm return " + nErrorCode);
		}
	}

	/**
	 * Public, but gated by the same `DEBUG` flag as the rest of the class.
	 */
	public void log(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
