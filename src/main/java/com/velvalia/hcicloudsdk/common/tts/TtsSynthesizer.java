/*
 * Runs a synthesis task on a pooled worker thread and lets callers block until that worker has
 * started or has finished. start() submits the task and waits on the shared condition for a
 * started flag. The worker records its thread id and signals, then clears the id and the stopping
 * flag and signals again. stop() waits for that second signal unless it is called on the worker
 * thread itself.
 */
package com.velvalia.hcicloudsdk.common.tts;

import com.velvalia.hcicloudsdk.common.ThreadPool;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 合成器，负责在合成线程中进行合成工作。
 *
 */
public final class TtsSynthesizer {
    /** 日志使用的标识 */
    final static String TAG = "TtsSynthesizer";

    /** 描述当前合成器的合成线程的线程号，小于等于0表示未开始/分配 */
    long synthThreadId = 0;
    /** 描述当前合成是否正在停止 */
    boolean stopping = false;
    /** 合成所使用的线程锁 */
    final ReentrantLock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    
    /** 合成的数据处理接口 */
    final ITtsSynthHandler handler;

    
    /**
     * 构造方法
     *
     * @param handler 合成的数据处理的接口
     */
    public TtsSynthesizer(final ITtsSynthHandler handler) {
        this.handler = handler;
    }

    /**
     * 启动合成，此方法将等待合成线程起动后才返回
     *
     * @param text 要合成的文本
     * @param synthConfig 合成参数
     */
    public final void start(final String text, final String synthConfig) {
        // A one-element array lets the anonymous task set a flag this method can read; the loop
        // checks it under the lock, so a signal sent before await is not lost.
        final boolean[] started = new boolean[1];
        ThreadPool.pool.submit(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    synthThreadId = Thread.currentThread().getId();
                    started[0] = true;
                    // 通知start()合成线程已启动
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }

                lock.lock();
                try {
                    // 重设线程信号，并通知stop()合成线程已结束
                    synthThreadId = 0;
                    stopping = false;
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        });

        lock.lock();
        try {
            while (!started[0]) {
                condition.await();
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status that await cleared; start then returns without having
            // seen the started flag.
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 停止合成，此方法将等待合成线程结束后才返回。
     */
    public final void stop() {
        lock.lock();
        try {
            // 当合成线程存在时才需要等待合成线程结束
            if (synthThreadId > 0) {
                // 保证只发送一次停止命令
                if (!stopping) {
                    stopping = true;
                }

                // 如果当前线程不是合成所用线程，才等待合成线程的完成
                if (Thread.currentThread().getId() != synthThreadId) {
                    condition.await();
                }
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 返回当前合成器是否正在合成中
     *
     * @return 当synthThreadId有效时返回true，否则返回false
     */
    public final boolean isRunning() {
        return synthThreadId > 0;
    }
}
