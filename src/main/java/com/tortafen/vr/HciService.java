/*
 * A bound service that starts the voice engines and relays their recognition and playback events.
 * startInit runs three steps in order on a new background thread (HCI system, ASR, player) and
 * stops at the first failure. Its listener is called on that thread, not the main one. The other
 * methods forward to the AsrManager and VrPlayer singletons, so their state lives there and not in
 * the service.
 */
package com.tortafen.vr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;

public class HciService extends Service {

	public interface HciInitListener {
		public void onInitSucceeded();
		public void onInitFailed();
	}

	private static String TAG = "HciService";

	// Binder
	private HciBinder binder = new HciBinder(){

		@Override
		public HciService getService() {
			return HciService.this;
		}
		
	};

	/**
	 * Local binder: a client in the same process casts the IBinder from onBind to this type and
	 * calls getService.
	 */
	public abstract class HciBinder extends Binder{
		public abstract HciService getService();
	}

	@Override
	public IBinder onBind(Intent intent) {

		DebugLog.logDebug(TAG, "onBind");

		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		DebugLog.logDebug(TAG, "onUnbind");

		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		DebugLog.logDebug(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		DebugLog.logDebug(TAG, "onStartCommand");

		return super.onStartCommand(intent, flags, startId);
	}

	public void startInit(final Context context, final HciInitListener initListener) {
		DebugLog.logDebug(TAG, "initHci");

		// Each call creates its own thread, so a second startInit runs its own initialization
		// alongside the first.
		HandlerThread handlerThread = new HandlerThread("HciInitThread");
		handlerThread.start();

		Handler handler = new Handler(handlerThread.getLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {

				// initHci
				String savePath = DataDirectoryHelper.getDefaultUserSavePath(HciService.this.getBaseContext());

				int hci = HciSysManager.getInstance().init(HciService.this, savePath);
				// Only results 0 and 101 let initialization continue.
				if (hci != 0 && hci != 101) {
					initListener.onInitFailed();
					return;
				}

				// initAsr
				int asr = AsrManager.getInstance().init(HciService.this, false);
				DebugLog.logDebug(TAG, "initAsr:" + asr);

				// Init continues only when the ASR result is ERROR_RESERVED or ERROR_LOAD_GRAMMAR;
				// every other value reports failure.
				if (asr != VrConstants.ResultCode.ERROR_RESERVED && asr != VrConstants.ResultCode.ERROR_LOAD_GRAMMAR) {
					initListener.onInitFailed();
					return;
				}

				// initPlayer
				int player = VrPlayer.getInstance(context).init(HciService.this);
				// Only FAILURE stops here, so the player result is logged only when init goes on.
				if (player == VrConstants.PlayStatus.FAILURE) {
					initListener.onInitFailed();
					return;
				}

				DebugLog.logDebug(TAG, "initPlayer:" + player);

				initListener.onInitSucceeded();
			}
		});
		// The init already posted still runs; the thread ends after it.
		handlerThread.quitSafely();

	}

	/**
	 * Has the same effect as stopRecognition, without the log line.
	 */
	public void releaseEngine() {
		AsrManager.getInstance().cancelRecorder();
	}

	public void setHciListener(final RecognizeCallback recognizeCallback) {

		// The wrapper is installed even for a null callback: mute and unmute still happen, and
		// nothing is forwarded.
		AsrManager.getInstance().setCallback(new RecognizeCallback() {

			@Override
			public void onState(int event) {
				// Volume is muted when recording begins and restored when recognition begins,
				// before the caller sees the event.
				if (event == VrConstants.ResultCode.EVENT_RECORD_BEGIN) {
					// Mute
					VoiceServiceManager.sendMuteVolume(HciService.this);
				}

				if (event == VrConstants.ResultCode.EVENT_RECOGNIZE_BEGIN) {
					// Unmute
					VoiceServiceManager.sendUnmuteVolume(HciService.this);
				}

				if (recognizeCallback != null)
					recognizeCallback.onState(event);
			}

			@Override
			public void onVolume(int volume) {
				if (recognizeCallback != null)
					recognizeCallback.onVolume(volume);
			}

			@Override
			public void onRecognized(String pResult, String score, boolean isLocalCmd) {
				if (recognizeCallback != null)
					recognizeCallback.onRecognized(pResult, score, isLocalCmd);
			}

			@Override
			public void onError(int error) {
				if (recognizeCallback != null)
					recognizeCallback.onError(error);
			}

		});
	}

	public void setPlayListener(final Context context, final PlayListener playerListener) {
		// Unlike the recognition wrapper, playerListener is not null-checked, so it must be
		// non-null by the time the player reports.
		VrPlayer.getInstance(context).setListener(new PlayListener() {

			@Override
			public void onPlayStatus(int status, String path) {
				DebugLog.logDebug(TAG, "onPlayFinish："+status);
				playerListener.onPlayStatus(status, path);
			}

			@Override
			public void onPlayFinished(boolean isCompleted) {
				playerListener.onPlayFinished(isCompleted);
			} 
		});
	}

	public void stopPlayer(Context context) {
		VrPlayer.getInstance(context).release();
	}

	public void stopRecognition() {
		com.orhanobut.logger.Logger.t("HCI_STOP").d("hci_list_stopRecorder");

		AsrManager.getInstance().cancelRecorder();
	}

	/**
	 * Calls stopRecorder, while stopRecognition calls cancelRecorder.
	 */
	public void startRecognition() {
		AsrManager.getInstance().stopRecorder();
	}
	
	public static void checkFlag() {
		if (!VoiceServiceManager.isLoaded) {
			return;
		}
	}

	public void startRecord(int grammar, int mode) {
		// The context is set before every start so the recorder runs against this service.
		AsrManager.getInstance().setContext(this);
		AsrManager.getInstance().startRecorder(grammar, mode);
	}

	public void reset() {
	}

	/**
	 * Stops the recording and the prompt of the screen that leaves.
	 */
	public void stopAll() {
		// Recognition is cancelled first, then the player singleton is released with this service
		// as its context.
		stopRecognition();
		stopPlayer(this);
	}

	public void removeListener(Context context) {
		// Leaves the mute/unmute wrapper in place with nothing to forward to.
		setHciListener(null);
	}

}
