/*
 * Runs continuous speech recognition on a background thread: startRecog starts a RecogThread,
 * which opens one HciCloudAsr session and then repeatedly submits a fresh ContinueRecogTask to a
 * thread pool, blocking on each result before submitting the next. Every task drains the audio
 * queue passed to initRecog and reports through MyRecogListener, which turns task events into
 * RecorderEvent values for the service listener. stopRecog and cancel end the loop and signal the
 * current task; the session is then stopped and EVENT_ASR_REC_SESSION_STOP is reported. initRecog
 * must come before startRecog, and startRecog before cancel or stopRecog, since recogThread is
 * only created there.
 */
package com.velvalia.hcicloudseed.multithread;

import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceInterface;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceListener;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogTaskListener;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class ContinueRecogServiceImpl implements RecogServiceInterface {
	private static final String TAG = ContinueRecogServiceImpl.class
			.getSimpleName();
	private LinkedBlockingQueue<byte[]> audioQueue;
	private RecogThread recogThread;// 识别线程

	/**
	 * Adapter handed to each task: each of the six RecogEvent values maps to one RecorderEvent,
	 * and errors and voice chunks pass straight to the service listener on the task's pool thread.
	 */
	public class MyRecogListener implements RecogTaskListener {

		@Override
		public void onRecogEvent(RecogEvent event) {
			if (event == RecogEvent.RECOG_RECOGNIZE_BEGIN) {
				listener.onRecogEvent(RecorderEvent.EVENT_ASR_RECOGNIZE_BEGINNING);
			} else if (event == RecogEvent.RECOG_CANCELD) {
				listener.onRecogEvent(RecorderEvent.EVENT_ASR_REC_SESSION_STOP);
			} else if (event == RecogEvent.RECOG_RECOGNIZE_END) {
				listener.onRecogEvent(RecorderEvent.EVENT_ASR_RECOGNIZE_COMPLETED);
			} else if (event == RecogEvent.RECOG_READ_VOICE_END) {
				listener.onRecogEvent(RecorderEvent.EVENT_REC_READ_VOICE_ENDED);
			} else if (event == RecogEvent.RECOG_READ_VOICE_BEGIN) {
				listener.onRecogEvent(RecorderEvent.EVENT_REC_READ_VOICE_BEGINNING);
			} else if (event == RecogEvent.RECOG_NO_VOICE_INPUT) {
				listener.onRecogEvent(RecorderEvent.EVENT_REC_RECORD_NO_VOICE_INPUT);
			}
		}

		@Override
		public void onRecogError(int errorCode, String errorDesc) {
			listener.onRecogError(errorCode, errorDesc);
		}

		@Override
		public void onRecogReadVoiceData(byte[] waveBuffer, int volume) {
			listener.onRecogReadVoice(waveBuffer, volume);
		}
	}

	// 识别入口事件监听器
	private RecogServiceListener listener;

	/**
	 * 初始化 保存监听器和待识别的数据队列
	 * 
	 * @param listener 通知的监听，由监听类实现该接口
	 * @param audioQueue 待识别的数据队列
	 */
	@Override
	public void initRecog(RecogServiceListener listener,
			LinkedBlockingQueue<byte[]> audioQueue) {
		this.listener = listener;
		this.audioQueue = audioQueue;
	}

	@Override
	public RecogEvent getRecogState() {
		// 该类并不需要使用这个方法
		return null;
	}

	@Override
	public void startRecog(String config) {
		recogThread = new RecogThread(config);
		recogThread.start();
	}

	/**
	 * This overload ignores its arguments and starts nothing; only startRecog(String) launches
	 * recognition.
	 */
	@Override
	public void startRecog(String config, String param, String value) {
		// do nothing
	}

	@Override
	public void cancel() {
		recogThread.cancelTask();
	}

	@Override
	public void stopRecog() {
		recogThread.stopFetching();
	}

	@Override
	public void release() {
		// do nothing
	}

	/**
	 *  识别线程：开启识别会话，循环提交识别任务并回调识别结果
	 */
	final class RecogThread extends Thread {
		private String config;// 识别会话的配置参数字符串
		private Session session = null;// 识别会话句柄
		/**
		 * Set true when run starts; cleared by stopFetching, cancelTask, a failed session start or
		 * a failed future, so the loop ends after the task in flight returns.
		 */
		private volatile Boolean needMoreWork = false;// 控制循环是否继续
		private ContinueRecogTask task;
		private Future<AsrRecogResult> future = null;// 识别任务的执行结果

		public RecogThread(String config) {
			super("ContinueRecogThread");
			this.config = config;
		}

		@Override
		public final void run() {// 子线程的执行
			Log.d(TAG, "[Thread:" + Thread.currentThread().getName() + "]"
					+ "[run] called. needMoreWork.");
			needMoreWork = true;
			ExecutorService executor = Executors.newCachedThreadPool();
			session = new Session();
			// 开启识别会话
			int ret = HciCloudAsr.hciAsrSessionStart(config, session);
			Log.d(TAG, "[call] session start return:" + ret + ". Msg = "
					+ HciCloudSys.hciGetErrorInfo(ret));
			Log.d(TAG,
					"[call]" + "[Thread:" + Thread.currentThread().getName()
							+ " session start session id = "
							+ session.getSessionId());
			// A failed start reports the error and skips the loop; the session stop call is
			// skipped too because session is nulled, but EVENT_ASR_REC_SESSION_STOP is still
			// reported at the end.
			if (ret != 0) {
				listener.onRecogError(ret, HciCloudSys.hciGetErrorInfo(ret));
				needMoreWork = false;
				session = null;
			}
			while (needMoreWork) {
				AsrRecogResult result = null;
				// A new task per pass: each task ends after a final result, an error or a stop
				// request, so continuous recognition is a chain of tasks sharing one session and
				// one queue.
				task = new ContinueRecogTask("single", session, config,
				audioQueue, new MyRecogListener());
				future = executor.submit(task);// 提交识别任务
				try {
					// Blocks this thread until the task returns; stop and cancel reach the task
					// through its flags, not by interrupting this wait.
					result = future.get();// 阻塞直到拿到结果
				} catch (InterruptedException e) {
					JTLog.e(TAG, "InterruptedException " + e);
					e.printStackTrace();
					needMoreWork = false;
				} catch (ExecutionException e) {
					JTLog.e(TAG, "Exception " + e);
					e.printStackTrace();
					needMoreWork = false;
				}
				// Only a result whose first item scores zero or more is delivered; for example a
				// first-item score of -1, or an empty item list, is dropped without notice.
				if (result != null && result.getRecogItemList() != null &&
			     result.getRecogItemList().size() != 0&&
			     result.getRecogItemList().get(0).getScore() >= 0) {
					listener.onRecogSuccess(result);
				}
			}
			JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName()
					+ "][run] after while.");
			// Shutdown lets the pool's idle threads end; getLargestPoolSize is logged to show how
			// many pool threads the chain of tasks needed.
			executor.shutdown();// 线程池的关闭
			int size = ((ThreadPoolExecutor) executor).getLargestPoolSize();
			Log.d(TAG, "[Thread:" + Thread.currentThread().getName()
					+ "][run] called. pool size = " + size);
			if (session != null) {
				JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName()
						+ "][call]" + " session stop session id = "
						+ session.getSessionId());
				ret = HciCloudAsr.hciAsrSessionStop(session);
				JTLog.d(TAG, "[stopRecog][Thread:"
						+ Thread.currentThread().getName()
						+ " stop local recog session : " + ret + ". Msg = "
						+ HciCloudSys.hciGetErrorInfo(ret));
				session = null;// 把session设置为null
			}
			listener.onRecogEvent(RecorderEvent.EVENT_ASR_REC_SESSION_STOP);
		}

		/**
		 * 线程执行的时候需要执行的操作，停止识别服务的时候会调用
		 */
		final void stopFetching() {
			// Clearing the flag first means that when the task returns with its final result the
			// loop does not submit another task.
			needMoreWork = false;// 控制循环的变量设置
			if(task != null){
				task.fetchAndStop();
			} 
		}
		/**
		 * 线程执行的时候需要执行的操作，放弃识别服务的时候会调用，回收声音的数据
		 */
		final void cancelTask() {
			// Unlike stopFetching, the task exits without the final null-data recognition call and
			// clears the queue.
			needMoreWork = false;
			if(task != null){
				task.cancel();
			}

		}
	}
}
