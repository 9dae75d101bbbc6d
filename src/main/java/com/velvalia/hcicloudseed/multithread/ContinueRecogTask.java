/*
 * Recognizes one utterance from a shared queue of audio chunks: call feeds each chunk to
 * hciAsrRecog on the session and returns the accumulated result once the engine signals
 * completion, a stop is requested or an error ends the loop. fetchAndStop and cancel, called from
 * another thread, set volatile flags that call checks once per pass: the first leads to a final
 * recognition over the buffered audio, the second just exits and clears the queue. Progress,
 * including the volume of each chunk, goes to the RecogTaskListener.
 */
package com.velvalia.hcicloudseed.multithread;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogTaskListener;
import com.velvalia.hcicloudseed.util.Volume;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

//线程池中的由线程执行的对象，拿到结果返回
public class ContinueRecogTask implements Callable<AsrRecogResult> {
	private static final String TAG = ContinueRecogTask.class.getSimpleName();

	// 执行标志的控制变量
	private volatile Boolean running = true;// 是否执行的循环控制
	private volatile Boolean fetchStop = false;// 是否停止读取并获取结果
	/**
	 * Set by cancel; ends the loop without the final recognition call.
	 */
	private volatile Boolean cancelled = false;
	private volatile Boolean executing = true;
	private boolean firstChunk = true;// 语音读取是否开始的标志

	// 识别会话的参数
	private Session session;
	private String label;
	// 数据队列
	private LinkedBlockingQueue<byte[]> dataQueue;
	private RecogTaskListener listener;// 监听事件

	public ContinueRecogTask(String label, Session session, String config,
			LinkedBlockingQueue<byte[]> audioQueue, RecogTaskListener listener) {
		super();
		this.session = session;
		this.listener = listener;
		this.label = label;
		firstChunk = true;// 音频没有开始
		// 初始化数据队列
		dataQueue = audioQueue;
	}

	@Override
	public AsrRecogResult call() {
		// executing holds from construction until call() returns, so cancel and fetchAndStop from
		// another thread take effect even before call() starts.
		executing = true;
		JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName() + "["
				+ label + "]][call] called.");
		// Audio queued before this task starts is discarded, so each task begins from fresh audio
		// and chunks recorded between two tasks are lost.
		dataQueue.clear();
		byte[] waveBuf = null;
		AsrRecogResult result = new AsrRecogResult();
		// Flags are read only here, at the top of each pass, so a task blocked in take() notices
		// fetchAndStop or cancel only after the next chunk arrives and is recognized.
		while (!Thread.currentThread().isInterrupted() && running && !cancelled) {
			// 任务循环的执行
			if (fetchStop) {
				recognizeRemaining(session, result);
			} else {
				if (dataQueue == null) {
					JTLog.d(TAG, "[RecogThread] dataqueen error");
					running = false;
				} else {
					try {
						// take blocks until the recorder supplies a chunk.
						waveBuf = dataQueue.take();
						if (firstChunk) {
							// 开始读取语音数据
							listener.onRecogEvent(RecogEvent.RECOG_READ_VOICE_BEGIN);
							firstChunk = false;
						}
						// 通知声音数据更新，用字节数和位数计算声音大小
						listener.onRecogReadVoiceData(waveBuf,
								Volume.calculateVolume(waveBuf, 16));
					} catch (InterruptedException e) {
						JTLog.e(TAG, "[Thread:" + Thread.currentThread().getName()
								+ "["
								+ label
								+ "]]"
								+ " InterruptedException at takeData");
						running = false;
					}
				}
				int ret = 0;
				ret = HciCloudAsr.hciAsrRecog(session, waveBuf, null, null,
						result);// 调用识别接口
				// 0 and 211 keep reading; 214, marked below as finished, runs the final
				// recognition, which also clears running; 216 reports no voice and continues; any
				// other code is reported as an error.
				switch (ret) {
				case 214:
					long time1 = System.currentTimeMillis();
					recognizeRemaining(session, result);
					long cost_time = System.currentTimeMillis() - time1;
					JTLog.d(TAG, "[stopAndGetResult][Thread:"
							+ Thread.currentThread().getName() + "[" + label
							+ "] cost " + cost_time + " ms");
					break;
				case 0:
				case 211:
					break;
				case 216:
					// 录音没有声音
					JTLog.d(TAG, "[RecogThread] no voice input");
					listener.onRecogEvent(RecogEvent.RECOG_NO_VOICE_INPUT);
					break;
				default:
					listener.onRecogError(ret,
							HciCloudSys.hciGetErrorInfo(ret));
					break;
				}
				// 网络和授权会话的错误信息都会识别结束语音输入
				if ((ret != 0) && (ret != 211)) {
					switch (ret) {
					case 8:
					case 9:// 网络的错误
					case 11:
						JTLog.e(TAG, "[RecogThread] network error:"
								+ HciCloudSys.hciGetErrorInfo(ret));
						running = false;
						break;
					case 16:// session的错误
						JTLog.e(TAG, "[RecogThread] session invalid.");
						running = false;
						break;
					case 214:// 正常错误表示已经识别完
					case 216:// 没有声音输入，继续读取
						break;
					default:// 其他情况表示异常
						JTLog.e(TAG, "[RecogThread] other error:"
								+ HciCloudSys.hciGetErrorInfo(ret));
						running = false;
						break;
					}
				}
			}
			if(!running) {
				JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName()
						+ "]" + "[call] needMoreWork is false");
				
			}
		}
		// A cancelled task leaves no unread chunks in the shared queue.
		if(cancelled){
			dataQueue.clear();
		}

		JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName()
				+ "][call] ended");
		executing = false;
		return result;
	}

	/**
	 * @param session session句柄
	 * @param result 返回结果
	 * 
	 *            识别剩下的语音数据，并结束本次任务的循环
	 */
	private void recognizeRemaining(Session session, AsrRecogResult result) {
		// Unread chunks are discarded, and the null-data call below ends input for this utterance
		// and writes the final result into result.
		dataQueue.clear();
		listener.onRecogEvent(RecogEvent.RECOG_READ_VOICE_END);// 最后数据端点
		// 结束识别状态
		running = false;
		listener.onRecogEvent(RecogEvent.RECOG_RECOGNIZE_BEGIN);
		int ret = HciCloudAsr.hciAsrRecog(session, null, null, null, result);
		listener.onRecogEvent(RecogEvent.RECOG_RECOGNIZE_END);
		// A failure here is reported after RECOGNIZE_END, and the task still returns result.
		if (ret != 0) {
			listener.onRecogError(ret, HciCloudSys.hciGetErrorInfo(ret));
		}

	}

	public void cancel() {
		JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName()
				+ "][cancel] called");
		// Calls made after call() returns are only logged and have no effect.
		if (executing) {
			cancelled = true;
		} else {
			JTLog.e(TAG, "[Thread:" + Thread.currentThread().getName()
					+ "][cancel] called when task is not running.");
		}
	}

	/**
	 * Requests the final result; as with cancel, it has no effect once call has returned.
	 */
	public void fetchAndStop() {
		JTLog.d(TAG, "[Thread:" + Thread.currentThread().getName()
				+ "][fetchAndStop] called");
		if (executing) {
			fetchStop = true;
		} else {
			JTLog.e(TAG, "[Thread:" + Thread.currentThread().getName()
					+ "][fetchAndStop] called when task is not running.");
		}
	}
}
