/*
 * Records microphone audio for the speech recognizer through Android's AudioRecord. init maps a
 * format name to a sample rate and encoding, computes a buffer size, and builds a new recorder,
 * retrying while the platform reports it uninitialized. start begins capture and arms a silence
 * prefix, and read and readLocal pull bytes and blank the first 5 * frameSize bytes of each
 * capture. stop halts capture, and release frees the recorder and restores the 16 kHz 16-bit
 * default. init and release replace the recorder while holding the instance lock, and stop halts
 * it under the same lock.
 */
package com.tortafen.vr.recog.pcm.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.orhanobut.logger.Logger;
import com.tortafen.vr.speech.recognizer.AudioDataCallback;
import com.tortafen.vr.speech.recognizer.AudioSource;

/*
 * 音频硬件录制类
 * Audio hardware recording Class
 */
final class AudioRecordSource implements AudioSource{
    private AudioRecord recorder = null;
    private int	sampleRate = 16000;
    private int	formatCode = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Holds the bytes in 10 ms of audio at the current rate at 2 bytes per sample, as set by
     * setFormat. 5 * frameSize is the silence prefix length, which is 1600 bytes at 16 kHz.
     */
    private int	frameSize;
    int minBufferSize = 0;
    boolean initialized = false;
    /**
     * start arms silenceFill, and it is cleared once silenceWritten reaches 5 * frameSize. read
     * and readLocal share both fields, so the prefix is counted across calls to either method.
     */
    private boolean silenceFill = false;
    private int	silenceWritten = 0;

    public AudioRecordSource() {
    }

    @Override
    public int init(String audioFormat) {
        Logger.d("initRecorder(): inter");

        int oldSampleRate = sampleRate;
        int oldFormatCode = formatCode;

        setFormat(audioFormat);

        if( oldSampleRate ==  sampleRate && oldFormatCode == formatCode &&
                initialized ) {
            // 格式未變且已初始化時仍會重新建立錄音器
        }

        // sampleRate ： 采样频率  CHANNEL_CONFIGURATION_MONO：声道个数   formatCode ： 量化精度
        minBufferSize = AudioRecord.getMinBufferSize( sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, formatCode);
        // getMinBufferSize returns negative error codes on failure, so only a positive size is
        // doubled; a minimum of 1280, for example, becomes 2560.
        if (minBufferSize > 0) minBufferSize *= 2;
        Logger.d("init recorder args: samples " + sampleRate + " bits " + formatCode);
        Logger.d("min buffer size: " + minBufferSize);

        boolean doInit = true;
        // The two negative codes are the platform's error and bad-value results. Either one forces
        // the return value to -1 and suppresses creation, except when no recorder exists yet.
        if(-1 != minBufferSize && -2 != minBufferSize) {
        } else {
            doInit = false;
            minBufferSize = -1;
        }

        if(null == recorder){
            doInit = true;
        }

        synchronized(this) {
            if(doInit) {
		        // 实例化AudioRecord
                AudioRecord recorderTmp = null;
                try {
                    /*
                     *  create AudioRecord：audio resource类
                     *  MediaRecorder.AudioSource.MIC  audio source类型，表示是从mic中采集音频
                     *  sampleRate :  采样频率
                     */
                    recorderTmp = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, formatCode, minBufferSize);
                    Logger.d("invoke nagetive method AudioRecoder() -- Constructor");
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                    minBufferSize = -1;
                    recorderTmp = null;
                }

                // Each failed attempt is released. The previous recorder, if it is still
                // initialized, is also released, and after a 500 ms pause a new recorder is built.
                // The loop gives up when i reaches 6, which allows at most seven constructions and
                // six pauses, about 3 s, before it returns -1.
                for(int i = 0; recorderTmp != null && recorderTmp.getState() != AudioRecord.STATE_INITIALIZED; i++) {
                    Logger.d("reinit audioRecord!");
                    recorderTmp.release();
                    if(6 == i) {
                        minBufferSize = -1;
                        recorderTmp = null;
                        break;
                    }
                    if(recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                        Logger.d("initRecorder(): try release last recorder!");
                        recorder.release();
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    try {
                        recorderTmp = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO, formatCode, minBufferSize);
                        Logger.d("invoke nagetive method AudioRecoder() -- Constructor again");
                    } catch(IllegalArgumentException ex) {
                        ex.printStackTrace();
                        minBufferSize = -1;
                        recorderTmp = null;
                    }
                }

                // Releases and drops the old recorder and requests a collection before installing the
                // new one. gc is only a request.
                if (recorder != null) { recorder.release(); }
                recorder = null;
                //System.gc()用于请求JVM调度一次GC
                System.gc();
                recorder = recorderTmp;
            }
        }

        // The caller gets the doubled buffer size on success or -1 on failure, and initialized
        // turns true only in the first case.
        if(minBufferSize > 0) {
            initialized = true;
        }

        Logger.d("initRecorder(): leave");
        return minBufferSize;
    }

    @Override
    public int read(byte[] readBuffer, int offset,int audioLen) {
        if (null == recorder) {
            return -1;
        }

        int nRecord = recorder.read(readBuffer, offset, audioLen);

        if (silenceFill) {
            if (silenceWritten >= 5* frameSize) {
                silenceFill = false;
            } else {
                byte[] silence = new byte[5* frameSize];
                // The zeros overwrite the start of the buffer after the bytes are read, so the
                // returned count stays that of the real read. With a 1600-byte prefix and
                // 1024-byte reads, the first read is fully zeroed, the second zeroes 576 bytes,
                // and the third clears the flag.
                if (audioLen >= 5* frameSize -silenceWritten) {
                    System.arraycopy(silence, 0, readBuffer, 0, 5* frameSize -silenceWritten);
                    silenceWritten = 5* frameSize;
                } else {
                    System.arraycopy(silence, 0, readBuffer, 0, audioLen);
                    silenceWritten += audioLen;
                }
            }
        }

		return nRecord;
    }

	@Override
    public void setCallback(AudioDataCallback callback) {

    }

    @Override
    public void release(){
        Logger.d("releaseRecorder(): enter");

        synchronized(this) {
            try {
                if (null != recorder) {
                        recorder.release();
                }
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Because the defaults are restored here, a later init with an unrecognized format name
        // falls back to 16 kHz 16-bit rather than the format used before.
        initialized = false;
        formatCode = AudioFormat.ENCODING_PCM_16BIT;
        sampleRate = 16000;
        recorder = null;
        Logger.d("releaseRecorder(): leave");
    }

	@Override
    public void start() {
        if (null == recorder) {
            return ;
        }

        recorder.startRecording();
        // Arming the fill again on every start gives each capture its own silence prefix.
        silenceFill = true;
        silenceWritten = 0;
    }

	@Override
    public void stop(){
        if (null == recorder) {
            return ;
        }

        synchronized(this) {
            // The state check skips stop on a recorder that the platform never initialized.
            if (null != recorder && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                recorder.stop();
            }
        }
    }
    private void setFormat(String audioFormat) {
        if ("pcm8k8bit".equalsIgnoreCase(audioFormat)) {
            sampleRate = 8000;
            formatCode = AudioFormat.ENCODING_PCM_8BIT;
        } else if ("pcm8k16bit".equalsIgnoreCase(audioFormat)) {
            sampleRate = 8000;
            formatCode = AudioFormat.ENCODING_PCM_16BIT;
        } else if ("pcm16k8bit".equalsIgnoreCase(audioFormat)) {
            sampleRate = 16000;
            formatCode = AudioFormat.ENCODING_PCM_8BIT;
        } else if ("pcm16k16bit".equalsIgnoreCase(audioFormat)) {
            sampleRate = 16000;
            formatCode = AudioFormat.ENCODING_PCM_16BIT;
        }else if( "pcm11k8bit".equalsIgnoreCase(audioFormat)){
            sampleRate = 11000;
            formatCode = AudioFormat.ENCODING_PCM_8BIT;
        }else if( "pcm11k16bit".equalsIgnoreCase(audioFormat)){
            sampleRate = 11000;
            formatCode = AudioFormat.ENCODING_PCM_16BIT;
        }

        // Unrecognized names leave the current rate and encoding in place. The frame size uses 2
        // bytes per sample for every format, for example 8000 / 100 * 2 = 160 bytes.
        frameSize = sampleRate / 100 * 2;
    }

    @Override
    public int readLocal(byte[] readBuffer, int off,int len) {
        if (null == recorder) {
            return -1;
        }

        int nRecord = recorder.read(readBuffer, off, len);
        if (silenceFill) {
            if (silenceWritten >= 5 * frameSize) {
                silenceFill = false;
            } else {
                byte[] silence = new byte[5 * frameSize];
                if (len >= 5 * frameSize - silenceWritten) {
                    System.arraycopy(silence, 0, readBuffer, 0, 5 * frameSize - silenceWritten);
                    silenceWritten = 5 * frameSize;
                } else {
                    System.arraycopy(silence, 0, readBuffer, 0, len);
                    silenceWritten += len;
                }
            }
        }

        return nRecord;
    }
}
