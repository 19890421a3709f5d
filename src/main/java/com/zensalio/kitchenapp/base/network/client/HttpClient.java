/*
 * Lazily creates one shared instance, which exposes an executor shutdown and an active-thread
 * count; both calls tolerate their fields being null.
 */
package com.zensalio.kitchenapp.base.network.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpClient {

    private static HttpClient instance;

    ExecutorService executor;

    AtomicInteger threadActiveCounter;

    /**
     * `synchronized` makes concurrent first calls create a single instance.
     */
    public static synchronized HttpClient getInstance() {
        if(instance == null){
            instance = new HttpClient();
        }
        return instance;
    }


    public void shutdownExecutor(){
        if(executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Returns 0 while no counter is set.
     */
    public int getActiveThreads(){
        if(threadActiveCounter != null){
            return threadActiveCounter.get();
        }
        return 0;
    }

}
