/*
 * Separates audio capture from its consumers. A VoiceDataThread polls the wrapped source in
 * readSize chunks, hands each chunk and its volume to the callback, and appends it to two
 * independent growable byte buffers. read drains the first buffer and readLocal the second, so two
 * consumers can each receive the full stream. Calls follow the order init, start, then stop and
 * release; init waits until a prior release. All buffer access goes through the synchronized
 * readData and readLocalData, so the capture thread and the readers share one lock.
 */
package com.tortafen.vr.speech.recognizer;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

public class BufferedAudioRecorder implements AudioSource {

	private final String TAG = "BufferedAudioRecorder";
	/**
	 * Set by setCallback and read by the capture thread for each chunk; while null, chunks are
	 * only buffered.
	 */
	private AudioDataCallback callback;

	private interface ErrorCallback {
		void onError();
	}

	private class VoiceDataThread extends Thread {

		final String tag = "LoadVoiceDataThread: ";

		/**
		 * Volatile so that cancel from another thread ends the loop after its current pass.
		 */
		private volatile boolean running = true;
		private ErrorCallback errorCallback = null;

		VoiceDataThread(ErrorCallback cb) {
			errorCallback = cb;
		}

		void cancel() {
			CloudLog.i(TAG, tag + "read recorder thread cancel!");
			running = false;
		}

		@Override
		public void run() {

			// readSize comes from source.init; if it is zero or negative the thread exits at once
			// and nothing is captured.
			if (readSize > 0) {
				byte[] buffer = new byte[readSize];

				while (running) {
					Arrays.fill(buffer, (byte) 0);
					int countBuf = source.read(buffer, 0, buffer.length);

					if (countBuf > 0) {
						if (callback != null) {
							// The exact-length copy gives the callback only valid bytes, in an
							// array that the next read cannot overwrite.
							byte[] temp = new byte[countBuf];
							System.arraycopy(buffer, 0, temp, 0, countBuf);
							final int volume = VolumeCalculator
									.calculateVolume(temp, 16);
							callback.onVoiceData(temp, volume);
						}
						// Mode 1 is not bufferedMode, so both calls append; each buffer gets its
						// own copy of the chunk.
						readData(buffer, 0, countBuf, 1);
						readLocalData(buffer, 0, countBuf, 1);
						// 读到数据后立即继续读取，不等待
						continue;
					}
					// A negative count sets readError, which makes read and readLocal return -1
					// until stop or init clears it; the loop keeps polling.
					if (countBuf < 0) {
						CloudLog.e(TAG, tag
								+ "read form AudioRecord error-->" + countBuf);
						errorCallback.onError();
					}

					try {
						// Reached only when the read returned zero or an error, so idle polling
						// runs every 150 ms.
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each buffer starts at 524288 bytes and grows in steps of 102400 bytes.
	 */
	private final int bufferSize = 1024 * 512;
	private final int growStep = 1024 * 100;

	/**
	 * Stays true from init until release; a new init waits while it is set.
	 */
	private boolean initialized = false;

	private boolean recording = false;

	/**
	 * Unread bytes lie between readPos and writePos, with 0 <= readPos <= writePos <=
	 * buffer.length; the local fields keep the same rule for localBuffer.
	 */
	private byte[] buffer = null;
	private int readPos = 0;
	private int writePos = 0;
	private byte[] localBuffer = null;
	private int localReadPos = 0;
	private int localWritePos = 0;
	private int readSize = 0;
	private AudioSource source = null;
	private VoiceDataThread voiceThread = null;
	/**
	 * In readData and readLocalData, mode 0 drains the buffer and any other value appends to it.
	 */
	private final int bufferedMode = 0;
	private final int localMode = 1;
	private boolean readError = false;

	public BufferedAudioRecorder(AudioSource audioSource) {
		if (audioSource == null) {
			throw new NullPointerException("本地AudioRecorder为空");
		}
		source = audioSource;
	}

	/**
	 * 将音频数据写入buffer，如果buffer空间不够，每次增加固定大小的空间，直到可以装下我们数据为止
	 */
	public int writeToBuffer(byte[] inputBytes, int length) {

		int return_val = length;

		if (length <= 0) {
			return return_val;
		}
		// The comparison is strict, so a chunk that exactly fills the remaining space also takes
		// the growth path.
		if (this.buffer.length - writePos > length) {
			/**
			 * 如果buffer剩余空间大于要传入的数据长度，将传入的数据copy到buffer中
			 */
			System.arraycopy(inputBytes, 0, this.buffer, writePos, length);
			writePos += length;
		} else {

			CloudLog.i(TAG, "writeToBuffer(): increase buffer");

			// Example: buffer 524288, readPos 100000, writePos 500000, length 30000 gives temp_len
			// 530000; total_len grows once to 626688, the 400000 unread bytes move to the front,
			// and the retry leaves writePos at 430000.
			int temp_len = writePos + length;

			/**
			 * 逐渐增加buffer的空间，直到装下读入的数据为止
			 */
			int total_len = buffer.length;
			for (; total_len <= temp_len; total_len = total_len + growStep) {
			}

			/**
			 * 将数据移到buffer头部
			 */
			byte[] temp_buf = new byte[total_len];
			System.arraycopy(buffer, readPos, temp_buf, 0, writePos - readPos);
			writePos = writePos - readPos;
			readPos = 0;
			// The retry takes the first branch, because the new capacity exceeds writePos plus
			// length.
			buffer = temp_buf;

			System.gc();

			// 添加数据进Buffer中
			writeToBuffer(inputBytes, length);
		}

		/**
		 * 如果读指针的位置大于buffer的1/3，将buffer中的数据移到头部，并清除掉buffer中已经读过的空间
		 */
		if (readPos > (buffer.length / 3)) {

			// Compaction runs once readPos passes a third of the capacity: 524288 / 3 = 174762, so
			// readPos 200000 moves the unread bytes into a fresh array of the same size.
			CloudLog.i(TAG, "writeToBuffer(): move data");

			byte[] temp = new byte[buffer.length];
			System.arraycopy(buffer, readPos, temp, 0, writePos - readPos);
			writePos = writePos - readPos;
			readPos = 0;
			buffer = temp;

			System.gc();
		}

		return return_val;
	}

	/**
	 * 直接从buffer读取相应的数据长度
	 */
	public int readFromBuffer(byte[] outputBytes, int offset, int length) {

		// An empty buffer returns 0, which read turns into a 50 ms wait.
		if (this.writePos == this.readPos)
			return 0;

		// A short buffer gives what it has: with 3000 bytes available and 4096 asked, 3000 are
		// copied and returned and readPos catches up to writePos.
		if ((this.writePos - this.readPos) >= length) {
			System.arraycopy(this.buffer, this.readPos, outputBytes, offset,
					length);
			this.readPos += length;
		} else {
			System.arraycopy(this.buffer, this.readPos, outputBytes, offset,
					this.writePos - this.readPos);
			length = this.writePos - this.readPos;
			this.readPos = this.writePos;
		}
		return length;
	}

	private synchronized int readData(byte[] inputBytes, int offset,
			int readLength, int readModle) {
		// After release the buffer is null, so the capture thread and readers get 0 instead of
		// touching it.
		if (this.buffer == null) {
			return 0;
		} else if (readModle == bufferedMode) {
			// buffered
			return readFromBuffer(inputBytes, offset, readLength);
		} else {
			// unbuffered
			return writeToBuffer(inputBytes, readLength);
		}
	}

	@Override
	public int init(String capkey) {

		CloudLog.i(TAG, "initRecorder(): enter");

		// Polls every 200 ms while initialized is set, so a second init without release blocks
		// until another thread calls release.
		while (this.initialized) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		this.buffer = new byte[this.bufferSize];
		this.readPos = 0;
		this.writePos = 0;

		this.localBuffer = new byte[this.bufferSize];
		this.localReadPos = 0;
		this.localWritePos = 0;
		// The source's return value becomes both the capture chunk size and this method's result.
		this.readSize = source.init(capkey);

		// The old thread is only flagged to stop, not joined, before it is replaced.
		if (this.voiceThread != null) {
			this.voiceThread.cancel();
		}

		this.voiceThread = new VoiceDataThread(new ErrorCallback() {
			@Override
			public void onError() {
				readError = true;
			}
		});
		readError = false;
		initialized = true;
		CloudLog.i(TAG, "initRecorder(): leave");
		return this.readSize;
	}

	@Override
	public void start() {
		CloudLog.i(TAG, "startRecorder(): enter");
		this.recording = true;

		source.start();

		this.voiceThread.setPriority(Thread.MAX_PRIORITY);

		// A Thread can be started only once; a start without a fresh init throws
		// IllegalThreadStateException, which is caught and logged.
		try {
			this.voiceThread.start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}

		CloudLog.i(TAG, "startRecorder(): leave");
	}

	@Override
	public int read(byte[] outBuffer, int offset, int len) {
		// Returns -1 when not recording or after a capture error, 0 after a 50 ms wait when no
		// data is buffered, otherwise the number of bytes copied.
		if (!this.recording) {
			CloudLog.e(TAG, "isRecording = " + this.recording);
			return -1;
		}

		if (readError) {
			CloudLog.e(TAG, "readFromLocalRecorderError");
			return -1;
		}

		int readLen = readData(outBuffer, offset, len, bufferedMode);
		if (readLen == 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return readLen;
	}

	@Override
	public int readLocal(byte[] outBuffer, int offset, int len) {
		if (!this.recording) {
			CloudLog.e(TAG, "isRecording = " + this.recording);
			return -1;
		}

		if (readError) {
			CloudLog.e(TAG, "readFromLocalRecorderError");
			return -1;
		}

		// Same contract as read, but drains localBuffer.
		int readLen = readLocalData(outBuffer, offset, len, bufferedMode);
		if (readLen == 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return readLen;
	}

	@Override
	public void stop() {
		CloudLog.i(TAG, "stopRecorder(): enter");
		try {
			if (this.voiceThread != null) {
				// The join waits for the capture loop to exit, so the source is not stopped while
				// the thread is inside source.read.
				this.voiceThread.cancel();
				this.voiceThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (source != null) {
			source.stop();
		}
		readError = false;
		recording = false;
		CloudLog.i(TAG, "stopRecorder(): leave");
	}

	@Override
	public void release() {
		CloudLog.i(TAG, "releaseRecorder(): enter");
		// release stops capture first if it is still running, then frees the source and both
		// buffers.
		if (this.recording == true) {
			this.stop();
		}
		if (source != null) {
			source.release();
		}
		this.buffer = null;
		this.readPos = 0;
		this.writePos = 0;
		this.localBuffer = null;
		this.localReadPos = 0;
		this.localWritePos = 0;
		System.gc();
		// Clearing the flag releases any init waiting in its polling loop.
		initialized = false;
		CloudLog.i(TAG, "releaseRecorder(): leave");
	}

	@Override
	public void setCallback(AudioDataCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 将音频数据写入buffer，如果buffer空间不够，每次增加固定大小的空间，直到可以装下我们数据为止
	 */
	public int writeToLocalBuffer(byte[] inputBytes, int length) {

		int return_val = length;

		if (length <= 0) {
			return return_val;
		}
		// Counterpart of writeToBuffer for localBuffer, with the same strict comparison, growth
		// steps and one-third compaction rule.
		if (this.localBuffer.length - localWritePos > length) {
			/**
			 * 如果buffer剩余空间大于要传入的数据长度，将传入的数据copy到buffer中
			 */
			System.arraycopy(inputBytes, 0, this.localBuffer, localWritePos, length);
			localWritePos += length;
		} else {

			CloudLog.i(TAG, "writeToBufferLocal(): increase buffer");

			int temp_len = localWritePos + length;

			/**
			 * 逐渐增加buffer的空间，直到装下读入的数据为止
			 */
			int total_len = localBuffer.length;
			for (; total_len <= temp_len; total_len = total_len + growStep) {
			}

			/**
			 * 将数据移到buffer头部
			 */
			byte[] temp_buf = new byte[total_len];
			System.arraycopy(localBuffer, localReadPos, temp_buf, 0, localWritePos - localReadPos);
			localWritePos = localWritePos - localReadPos;
			localReadPos = 0;
			localBuffer = temp_buf;

			System.gc();

			// 添加数据进Buffer中
			writeToLocalBuffer(inputBytes, length);
		}

		/**
		 * 如果读指针的位置大于buffer的1/3，将buffer中的数据移到头部，并清除掉buffer中已经读过的空间
		 */
		if (localReadPos > (localBuffer.length / 3)) {

			CloudLog.i(TAG, "writeToBufferLocal(): move data");

			byte[] temp = new byte[localBuffer.length];
			System.arraycopy(localBuffer, localReadPos, temp, 0, localWritePos - localReadPos);
			localWritePos = localWritePos - localReadPos;
			localReadPos = 0;
			localBuffer = temp;

			System.gc();
		}

		return return_val;
	}

	/**
	 * 直接从buffer读取相应的数据长度
	 */
	public int readFromLocalBuffer(byte[] outputBytes, int offset, int length) {

		// Counterpart of readFromBuffer for localBuffer: 0 when empty, otherwise up to length
		// bytes.
		if (this.localWritePos == this.localReadPos)
			return 0;

		if ((this.localWritePos - this.localReadPos) >= length) {
			System.arraycopy(this.localBuffer, this.localReadPos, outputBytes, offset,
					length);
			this.localReadPos += length;
		} else {
			System.arraycopy(this.localBuffer, this.localReadPos, outputBytes, offset,
					this.localWritePos - this.localReadPos);
			length = this.localWritePos - this.localReadPos;
			this.localReadPos = this.localWritePos;
		}
		return length;
	}

	private synchronized int readLocalData(byte[] inputBytes, int offset,
			int readLength, int readModle) {
		if (this.localBuffer == null) {
			return 0;
		} else if (readModle == bufferedMode) {
			// buffered
			return readFromLocalBuffer(inputBytes, offset, readLength);
		} else {
			// unbuffered
			return writeToLocalBuffer(inputBytes, readLength);
		}
	}
}
