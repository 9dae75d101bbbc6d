/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM and pushes copied chunks into a queue for
 * recognition. One shared instance is set up by initRecord, then run on its own thread as a loop
 * driven by the volatile state: startRecord and stopRecord only change state, and the loop thread
 * does the actual AudioRecord start, reads and stop. release ends the loop and frees the recorder.
 * Call order is initRecord, start the thread, then startRecord and stopRecord as needed, and
 * release last.
 */
package com.velvalia.hcicloudseed.multithread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent;
import com.velvalia.hcicloudseed.multithread.interfaces.RecordListener;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.LinkedBlockingQueue;

import java.util.Objects;

public final class RecordThread implements Runnable {
	private static RecordThread instance = null;
	private AudioRecord audioRecord; // 录制系统，用来读声音
	private int readSize;
	private byte[] buffer;//内存块，存储声音数据
	private volatile RecordEvent state = RecordEvent.RECORD_NOT_INIT;

	private RecordListener listener; // 监听事件，通过回调
	private LinkedBlockingQueue<byte[]> dataQueue;//存储读取的数据
	private volatile boolean released;//线程释放标志
	private String logTag = this.getClass().getSimpleName();

	private RecordThread() {

	}

	/**
	 * 单例模式
	 */
	public static RecordThread getInstance() {
		if (instance == null) {
			instance = new RecordThread();
		}
		return instance;
	}

	/**
	 * 声音录制对象的初始化，返回是否初始化成功
	 * 
	 * @param listener
	 *          录制监听器,用于在运行过程中回调接口
	 * 
	 * @return 是否初始化成功
	 */
	public final boolean initRecord(RecordListener listener, LinkedBlockingQueue<byte[]> dataQueue) {
		// A null listener throws NullPointerException.
		Objects.requireNonNull(listener, "RecordListener should not be null");
		this.listener = listener;// 设置监听事件
		released = false;
		
		//16000采样率，16位精度，单通道
		int minBufSize = AudioRecord.getMinBufferSize(16000
				, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// Scales the minimum by 2.5: a minimum of 1280 bytes becomes 1280*5/2 = 3200 bytes, that
		// is 1600 samples or 100 ms of audio per read.
		minBufSize = minBufSize * 5 / 2;// 适当扩大最小缓冲区

		// getMinBufferSize reports failure as a negative code, and scaling keeps it negative
		// (-1*5/2 = -2), so this check still catches it.
		if (minBufSize < 0) {
			this.listener.onRecordError(1401, "AudioRecoderInitFailed");
			state = RecordEvent.RECORD_INIT_FAILED;
			return false;
		} else {

			buffer = new byte[minBufSize];

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufSize);//设置录音参数

			// A recorder that fails to initialize is released at once and state becomes
			// RECORD_INIT_FAILED, which the run loop and startRecord leave untouched.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				audioRecord = null;
				this.listener.onRecordError(1401, "AudioRecoderInitFailed");
				state = RecordEvent.RECORD_INIT_FAILED;
				return false;
			}

			state = RecordEvent.RECORD_IDLE;// 设置录音为空闲状态
			
			this.dataQueue = dataQueue;
			
			this.listener.onRecordEvent(RecorderEvent.EVENT_INIT_SUCCESSED);
			return true;
		}
	}

	@Override
	public final void run() {
		Log.d(logTag, "continueRecord(): enter");
		// released is volatile, so a release from another thread ends this loop on its next pass.
		while (!released) {
			
			switch (state) {
			case RECORD_IDLE:
				// Stopping happens here, on the loop thread, after stopRecord has switched state
				// to RECORD_IDLE.
				if (audioRecord != null
						&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					try {
						audioRecord.stop();
						listener.onRecordEvent(RecorderEvent.EVENT_REC_RECORD_ENDED);
					} catch (Exception e) {
						Log.e(logTag, e.getMessage());
					}
				}
				break;
				
			case RECORD_NOT_INIT:
			case RECORD_INIT_FAILED:
			case RECORD_ERROR:
				break;
				
			case RECORD_RECORDING:
				try {
					if (audioRecord == null) {
						state = RecordEvent.RECORD_NOT_INIT;
						throw new IllegalStateException("录音机尚未初始化");
					}
					// AudioRecord录音状态:STATE_INITIALIZED，STATE_UNINITIALIZED，RECORDSTATE_STOPPED，RECORDSTATE_RECORDING；
					//录音前后的录音状态
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
						listener.onRecordEvent(RecorderEvent.EVENT_REC_RECORD_BEGINNING);
					}
					// read blocks, which paces this loop while recording since the 100 ms wait is
					// skipped.
					readSize = audioRecord.read(buffer, 0, buffer.length);//读取录音的数据
					if (buffer != null && readSize > 0  && dataQueue != null) {
						// The buffer is reused by the next read, so each queued chunk must be its
						// own copy.
						byte[] chunk = buffer.clone();
						// When the queue is full the oldest chunk is dropped until the new one
						// fits: with capacity 3 holding A, B, C, chunk D polls A and leaves B, C,
						// D.
						while(!dataQueue.offer(chunk)){// 阻塞队列offer操作非阻塞，当队列无空间时不会阻塞等待，简单的丢弃旧数据保持队列最新
								dataQueue.poll();
						}
					}
				} catch (Exception e) {
					Log.e(logTag, e.getMessage());
				}
				// 录音中不等待，直接继续读取
				continue;
			default:
				continue;
			}
			
			// Outside recording each pass waits up to 100 ms, so state changes are picked up about
			// ten times a second without spinning.
			synchronized (this.logTag) {
				try {
					this.logTag.wait(100);
				} catch (Exception e) {
					Log.e(logTag, e.getMessage());
				}
			}
		}
	}

	/**
	 * 录音线程的状态
	 */
	public final RecordEvent getRecordState() {
		return state;
	}

	/**
	 * 开始录音,当录音线程处于闲置状态，并且录音机成功初始化的时候，设置录音继续状态
	 */
	public final boolean startRecord() {
		synchronized (this) {
			Log.d(logTag, "[Thread:" + Thread.currentThread().getName() + "]" + "[startRecord] called");
			synchronized (this) {
				// Only RECORD_IDLE can move to RECORD_RECORDING; a call while already recording
				// returns true, and any other state (not initialized, failed, error) returns
				// false.
				if (state != RecordEvent.RECORD_IDLE) {
					if (state == RecordEvent.RECORD_RECORDING) {
						return true;
					} else {
						return false;
					}
				}
				state = RecordEvent.RECORD_RECORDING;
				return true;
			}
		}
	}

	/**
	 * 停止录音,如果处于录音继续的状态,状态转换为录音闲置
	 */
	public final boolean stopRecord() {
		synchronized (this) {
			Log.d(logTag, "[stopRecord] enter " + state.name());
			synchronized (this) {
				// Stopping when already idle counts as success; other states return false.
				switch (state) {
				case RECORD_IDLE:
					break;
				case RECORD_RECORDING:
					state = RecordEvent.RECORD_IDLE;
					break;
				default:
					return false;
				}
				return true;
			}
		}
	}

	/**
	 * 释放录音使用的资源
	 */
	public final void release() {
		released = true;
		JTLog.d(logTag, "[release] "
				+ Thread.currentThread().getName() + " call release.");
		// The release event is sent only when a recorder exists, and state returns to
		// RECORD_NOT_INIT, so initRecord must run again before recording.
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
			audioRecord.release();
			state = RecordEvent.RECORD_NOT_INIT;
			listener.onRecordEvent(RecorderEvent.EVENT_RELEASE_REC_SUCCESSED);
		}
	}
}
