/*
 * Owns the VrSdk instance. createVrSdk builds and configures it, then publishes it as mVrSdk for
 * the prompt methods. On pause, resetPlayback stops the recognizer that playMode points to, tears
 * the SDK down and sets playMode back to 301. The CNP recognizer is a static field shared by all
 * instances.
 */
package com.tortafen.n5.ui.vr;

import android.os.Bundle;
import android.os.Handler;

import com.prilaren.utility.CNPRecog;
import com.prilaren.utility.VrSdk;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.utility.DebugLog;

public abstract class BaseVoiceControlActivity
		extends BaseVoiceActivity {


	public static String TAG2 = "BaseVoiceControlActivity";
	public VrSdk vrSdk;
	public static CNPRecog cnpRecog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 304 stops the CNP recognizer and 303 stops the SDK's recognition; after that, any existing
	 * SDK is stopped and released, and vrSdk is set to null in the finally block.
	 */
	public void stopByType(int playMode) {
		if (playMode == 304) {
			DebugLog.logDebug(TAG2, "mCnpRecog.Stop()");
			if (cnpRecog != null)
				cnpRecog.Stop();
		} else if (playMode == 303) {
			DebugLog.logDebug(TAG2, "mVrSdk.stopRecog()");
			if (vrSdk != null)
				vrSdk.stopRecog();
		}
		if (vrSdk != null) {
			try {
				vrSdk.stopPlay();
				vrSdk.destroyRecognizer();
				vrSdk.ReleasePlay();

			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				vrSdk = null;
			}
		}
	}

	void createVrSdk(Handler handler) {
		vrSdk = new VrSdk(this, handler);
		vrSdk.specifyLanguage((byte)4, (byte)1);
		vrSdk.setLibResDir(VoiceFilePaths.getLibDir(this), VoiceFilePaths.getVrDataDir(this));
		vrSdk.setEngine();

		mVrSdk = vrSdk;
	}

	void resetPlayback() {
		stopByType(playMode);
		playMode = 301; //force restore value
	}

	public static void releaseCnpRecog() {

		try {
			if (cnpRecog != null) {
				cnpRecog.Release();
				cnpRecog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resetPlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
