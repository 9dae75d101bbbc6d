/*
 * Queues audio items (TTS text, wave file paths, sample buffers and silences) and plays them on
 * two background threads. In byte mode, a data thread passes the item list to PlayStreamMgr, which
 * hands synthesized bytes back through audioCallbackMethod into mDataItems. In short mode, added
 * short[] buffers go straight into mShortDataArrayList. The playback thread drains whichever queue
 * applies into WavePlay, then posts message 18 carrying a result code and the play id; each play
 * first stops the previous run, and in byte mode init must come first.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.PlayStreamMgr;
import com.tortafen.voice.VrPrompts;
import com.tortafen.n5.ui.vr.BaseVoiceControlActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

/**
 * 播放框架<br>
 * 提供多筆語音(可有聲道類型) 合成成播放語音<br>
 */
public class PlayStreamAudio implements PlayStreamMgr.AudioCallback {
    private static final String LOG_TAG = "PlayStreamAudio";
    /**
     * Static, so wave logging is switched on or off for all instances at once; when set, each
     * data-thread run records the delivered TTS bytes to a new wave file.
     */
    private static boolean m_bLogWaveFile;   // 啟動或關閉錄製 wave 檔
    /**
     * Static counter shared by all instances; each async play increments it, and the value is sent
     * as arg2 of the end message.
     */
    private static int m_iId = 0;
    /**
     * Beep samples queued by prepareBeep; addBeep queues nothing while this is null or empty.
     */
    private static short[] m_sBeep;
    private static int mSampleRate = 16000;
    private WavePlay mWavePlay = new WavePlay();
    private WaveFile mWaveFile = null;
    /**
     * Synthesized byte buffers waiting to be played; audioCallbackMethod fills it and the playback
     * thread drains it, both under this list's own lock.
     */
    private LinkedList<byte[]> mDataItems = new LinkedList<>();
    private Thread mPlayThread = null;
    private Thread mDataThread = null;
    private boolean mIsPostAtEnd = true;
    private boolean mIsPlaying = false;
    private boolean mIsBeep = false;
    private int mCountFrames = 0;

    private ArrayList<short[]> mShortDataArrayList = new ArrayList<>();

    private boolean isByteOrShort = false;

    /**
     * @param isByteOrShort true: 經由 PlayStreamMgr 合成 byte 資料播放; false: 直接播放加入的 short 資料
     */
    public PlayStreamAudio(Context context, Handler handler, boolean isByteOrShort) {
        mContext = context;
        mHandler = handler;
        mItems = new Vector<Object>();
        this.isByteOrShort = isByteOrShort;
    }

    private Handler mHandler = null;


    /**
     * 初始化 PlayStreamMgr
     *
     * @return true(OK) / false(FAIL)
     */
    public synchronized boolean init() {
        // Only byte mode needs the stream manager; in short mode mStreamMgr stays null, and every
        // later use of it is guarded by the same flag.
        if(isByteOrShort){
            mStreamMgr = new PlayStreamMgr(this);
            if (!mStreamMgr.init()) {
                Debug.w(LOG_TAG, "PlayStreamMgr init fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * 釋放記憶體
     */
    public synchronized void release() {
        // Stopping first joins both worker threads, so the manager and WavePlay are not released
        // while those threads still use them.
        stop(0);
        if (isByteOrShort)
            mStreamMgr.release();
        mWavePlay.setStopFlag(true);
        mWavePlay.stop();
        mWavePlay.release();
    }

    /**
     * 設定合成速度
     *
     * @param rate
     * @param volume
     */
    public void setSpeedofTTS(int rate, int volume) {
        if (isByteOrShort)
            mStreamMgr.setSpeed(rate, volume);
    }

    /**
     * 清空元素
     */
    public void clearItems() {
        // Only the item pairs are cleared; buffers already in mShortDataArrayList stay queued.
        synchronized (mItems) {
            mItems.clear();
        }
    }

    /**
     * 加入 TTS
     *
     * @param textToSpeak 文字
     * @param lang        TTS 語言
     */
    public void addTTSAudioItem(String textToSpeak, int lang) {
        // The text is prefixed with 'A' and a second letter offset from 'A' by lang (for example,
        // lang 2 gives "AC" + text), and type 1 marks the item.
        addAudioItem(
                1,
                new StringBuffer().append((char) 65).append((char) (lang + 65)).append(textToSpeak).toString()
        );
    }

    /**
     * @param waveFileName Wave File full path 含路徑 + 檔案名稱(.wav)
     */
    public void addWaveFileAudioItem(String waveFileName) {
        addAudioItem(3, waveFileName);
    }

    /**
     * 加入Wave Buffer Item 至 Item List 中等待播放
     *
     * @param isContinued 是否連續合成，true(連續) false(中斷)
     */
    public void addWaveBufferAudioItem(short[] waveBuffer, boolean isContinued) {
        if (waveBuffer.length <= 0)
            return;
        // Sample 0 of the caller's array is overwritten with the continuation flag (0 for
        // continued, 1 for a break), so the caller's data, including the static beep array, is
        // changed in place.
        waveBuffer[0] = (short) (isContinued ? 0 : 1);
        addAudioItem(4, waveBuffer);
    }

    /**
     * 加入 Beep
     */
    private void addBeep() {
        if (m_sBeep != null && m_sBeep.length > 0) {
            addWaveBufferAudioItem(m_sBeep, true);
        } else {
            Debug.d(LOG_TAG, "Without beeping resource");
        }
    }

    /**
     * @param timeInMS 單位 ms
     */
    public void addSilenceAudioItem(int timeInMS) {
        addAudioItem(5, new int[]{timeInMS});
    }

    private Context mContext;

    private PlayStreamMgr mStreamMgr;

    private Vector<Object> mItems;

    /**
     * Each item takes two consecutive Vector slots, an int[] holding the type and then the
     * payload; for example, addSilenceAudioItem(200) adds {5} and then {200}.
     */
    private void addAudioItem(int type, Object object) {
        int[] i = new int[1];
        i[0] = type;

        synchronized (mItems) {
            mItems.add(i);
            mItems.add(object);
        }

        // In short mode the payload is also queued for direct playback, so only short[] payloads
        // fit this mode; a String or int[] payload fails the cast with a ClassCastException.
        if(!isByteOrShort)
            synchronized (mShortDataArrayList) {
                mShortDataArrayList.add((short[]) object);
            }
    }

    /**
     * 取得 Audio 目前元素數
     *
     * @return 元素數，每筆 item 佔 type 與 object 兩個元素
     */
    public int getItemsCount() {
        // Counts Vector slots, which is twice the number of added items.
        return mItems.size();
    }

    /**
     * 播放 Items, Async Mode
     *
     * @return Id 用與判斷 PlayStreamAudio.stop() 之後，還有沒有執行下一個播放 Items,
     * m_iId 每播放一次 +1, 判斷 Id 是否相同即可，另外 play() 會停止上一個已開始的 Items
     */
    public int play() {
        // Resets the beep flag so that an earlier play(true) does not carry over and skip the
        // queued audio.
        mIsBeep = false;
        return play(true, false);
    }

    /**
     * @param isBeep N5 播放起始音
     */
    public int play(boolean isBeep) {
        mIsBeep = isBeep;
        return play(true, false);
    }

    /**
     * 播放 Items, 可選 Async Mode / Sync Mode
     *
     * @param isPostAtEnd    發布播放結束 Message
     * @param isWaitPlayFini 等待資料與播放執行緒結束
     * @return Id 目前 play 標號 | 0 沒有播放 Items 或 Sync Mode
     */
    public synchronized int play(boolean isPostAtEnd, boolean isWaitPlayFini) {
        // Stays 0 for an empty queue and in sync mode; only async runs get a fresh id.
        int id = 0;

        if (mItems.isEmpty()) {
            Debug.w(LOG_TAG, "Without playing item");
            // With nothing queued, the end message is sent at once with arg1 set to 1 and the
            // current id, and no threads are started.
            mHandler.sendMessage(mHandler.obtainMessage(
                    18, 1, m_iId
            ));
        } else {
            // stop can be called here because both methods lock this object and Java monitors are
            // re-entrant; the earlier threads are joined before the queues and thread fields are
            // reused.
            stop(0); // 停止上一次播放

            if (!isWaitPlayFini)
                id = ++m_iId;

            mIsPostAtEnd = isPostAtEnd;
            mIsPlaying = true;

            mDataItems.clear();
            mDataThread = new Thread(mDataRunnable);
            mDataThread.start();

            mPlayThread = new Thread(mPlaybackRunnable);
            mPlayThread.start();


            // Sync mode blocks the caller, still holding this object's lock, until both threads
            // have ended.
            if (isWaitPlayFini) {
                try {
                    if (mDataThread != null) {
                        mDataThread.join();
                        mDataThread = null;
                    }
                    if (mPlayThread != null) {
                        mPlayThread.join();
                        mPlayThread = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return id;
    }

    /**
     * 停止播放並等待執行緒結束
     *
     * @param waitTime 結束後再等待的時間 (ms)
     */
    public synchronized void stop(long waitTime) {
        int i = 0;

        // The flags are cleared first so that both worker loops and the stream manager start
        // winding down before the joins.
        mIsPlaying = false;
        mWavePlay.setStopFlag(true);
        if (isByteOrShort)
            mStreamMgr.stop();

        try {
            if (mDataThread != null) {
                // Each thread gets up to five 3 s joins (i = 0..4, since the check i > 3 first
                // holds on the fifth), about 15 s in all, before it is interrupted, given a final
                // 600 ms and dropped.
                for (i = 0; ; i++) {
                    mDataThread.join(3000); // wait until 3 seconds
                    if (mDataThread.isAlive()) {
                        if (i > 3) {
                            Debug.e(LOG_TAG, "Fail to wait data thread end.");
                            mDataThread.interrupt();
                            mDataThread.join(600);
                            mDataThread = null;
                            break;
                        }
                    } else {
                        mDataThread = null;
                        break;
                    }
                }
            }
            if (mPlayThread != null) {
                for (i = 0; ; i++) {
                    mPlayThread.join(3000); // wait until 3 seconds
                    if (mPlayThread.isAlive()) {
                        if (i > 3) {
                            Debug.e(LOG_TAG, "Fail to wait play thread end.");
                            mPlayThread.interrupt();
                            mPlayThread.join(600);
                            mPlayThread = null;
                            break;
                        }
                    } else {
                        mPlayThread = null;
                        break;
                    }
                }
            }
            if (waitTime > 0)
                Thread.sleep(waitTime);
        } catch (InterruptedException e) {
        } catch (Exception e) {
        }

        mDataItems.clear();
        mWavePlay.stop();
        mWavePlay.release();
    }

    @Override
    /**
     * 提供 TTS 資料
     */
    public int audioCallbackMethod(int type, byte[] buffer, int counts) {
        // Data that arrives after stop has cleared mIsPlaying is ignored; counts is in bytes, so
        // counts >> 1 adds 16-bit samples, for example 320 bytes add 160.
        if (counts > 0 && mIsPlaying) {
            mCountFrames += (counts >> 1);

            synchronized (mDataItems) {
                mDataItems.addLast(buffer);
            }

            if (mWaveFile != null) {
                try {
                    mWaveFile.writeData(buffer);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
        return 0;
    }

    private Runnable mPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            Debug.i(LOG_TAG, "playback thread into");

            int result = 1;

            // The output is reset and initialised again on every run, so each play starts with
            // fresh WavePlay state at mSampleRate.
            mWavePlay.stop();
            mWavePlay.release();
            if (mWavePlay.init(3, 1, 16, mSampleRate)) {
                if (mIsPlaying) {
                    mCountFrames = 0;
                    mWavePlay.start(null, 0, 0);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    if(isByteOrShort){
                        // A beep run skips the queue entirely; otherwise the loop ends only when
                        // stop clears mIsPlaying, or when the queue is empty and the data thread
                        // has ended, polling every 1 ms in the meantime.
                        while (mIsPlaying && !mIsBeep) {
                            byte[] buffer = null;
                            synchronized (mDataItems) {
                                if (!mDataItems.isEmpty()) {
                                    buffer = mDataItems.removeFirst();
                                }
                            }
                            if (buffer != null)
                                mWavePlay.write(buffer);
                            else if (mDataThread == null || !mDataThread.isAlive())
                                break;
                            else
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                        }
                    }else{
                        // In short mode the data thread does no processing and soon exits, so this
                        // loop plays what was queued and ends once the list is empty.
                        while (mIsPlaying && !mIsBeep) {
                            short[] buffer = null;
                            synchronized (mShortDataArrayList) {
                                if (!mShortDataArrayList.isEmpty()){
                                    buffer = mShortDataArrayList.get(0);
                                    mShortDataArrayList.remove(0);
                                }
                            }
                            if (buffer != null)
                                mWavePlay.write(buffer);
                            else if (mDataThread == null || !mDataThread.isAlive())
                                break;
                            else
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                        }
                    }
                    // The beep is taken from the prompt file loaded here, not from the queued
                    // m_sBeep item.
                    if (mIsPlaying && mIsBeep) { // play beep
                        String beepFile = VrPrompts.getPromptPath(mContext, VrPrompts.BEEP);
                        short[] wave = BaseVoiceControlActivity.loadVoiceWave(mContext, beepFile);
                        if (wave != null)
                            mWavePlay.write(wave);
                    }
                    Debug.d(LOG_TAG, "mCountFrames= " + mCountFrames);

                    // Only a run that was not stopped waits for the output to drain; result stays
                    // 1 in that case and becomes 2 when the run was stopped or the output failed
                    // to initialise.
                    if (mIsPlaying) {
                        mWavePlay.waitPlayFinishForBeep();
                    } else {
                        result = 2; // stop
                    }
                } else
                    result = 2; // stop
            } else {
                Debug.e(LOG_TAG, "fail to create AudioTrack object.");
                result = 2;
            }
            // Listeners compare arg2 with the id that play returned to match this message to its
            // run; arg1 is 1 on a normal end and 2 when stopped or failed.
            if (mIsPostAtEnd && mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(
                        18, result, m_iId
                ));
            }

            Debug.i(LOG_TAG, "playback thread leave");
        }
    };

    private Runnable mDataRunnable = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            Debug.i(LOG_TAG, "Data thread into");

            if (mIsPlaying) {
                // Each run opens a new file named from the current time, such as
                // TTS_<yyyyMMdd_HHmmss>.wav; if creating it fails, logging simply stays off for
                // that run.
                if (m_bLogWaveFile) {
                    // start new waveform for recording TTS
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    try {
                        mWaveFile = new WaveFile(mContext,
                                String.format("TTS_%s.wav", sdf.format(new Date())));
                        mWaveFile.setFormat(16, 1, mSampleRate);
                    } catch (Exception err) {
                        ;
                    }
                }

                Object[] items = null;
                if(isByteOrShort){
                    synchronized (mItems) {
                        // The item list is copied under its lock, so adds or clears made later do
                        // not affect this run.
                        items = mItems.toArray();
                    }
                    // Once this returns and the thread ends, the playback loop drains what is
                    // queued and then stops, so bytes delivered after that are not played.
                    mStreamMgr.process(items);
                }

                try {
                    if (mWaveFile != null) {
                        mWaveFile.close();
                        mWaveFile = null;
                    }
                } catch (Exception err) {
                    ;
                }

                Debug.d(LOG_TAG, "mCountFrames=" + mCountFrames);
            }

            Debug.i(LOG_TAG, "Data thread leave");
        }
    };


    /**
     * Replaces all queued items with the single beep buffer, if one is loaded.
     */
    public void prepareBeep() {
        clearItems();
        addBeep();
    }

}
