// Stand-in for the speech SDK sample's recognition service interface.
package com.velvalia.hcicloudseed.multithread.interfaces;

import com.velvalia.hcicloudseed.multithread.RecogEvent;

import java.util.concurrent.LinkedBlockingQueue;

public interface RecogServiceInterface {
    void initRecog(RecogServiceListener listener, LinkedBlockingQueue<byte[]> audioQueue);

    RecogEvent getRecogState();

    void startRecog(String config);

    void startRecog(String config, String param, String value);

    void cancel();

    void stopRecog();

    void release();
}
