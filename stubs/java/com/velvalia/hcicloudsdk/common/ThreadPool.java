// Stand-in for the cloud speech SDK's shared worker pool.
package com.velvalia.hcicloudsdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static final ExecutorService pool = Executors.newCachedThreadPool();
}
