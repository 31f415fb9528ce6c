/*
 * Runs tracking requests off the calling thread on one pool owned by a lazily created singleton.
 * send queues a TrackRequestTask for each non-blank URL, while execute and executeAsyncTask share
 * the same pool. shutdown stops the pool and drops the instance, so the next get builds a new one.
 */
package com.belnelia.inner.logic;

import android.os.AsyncTask;

import com.belnelia.inner.logic.utils.LangUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于处理实时反馈http发送
 */
public class RealTimeTrackProcessor {
    static RealTimeTrackProcessor instance;
    /**
     * With an unbounded queue, work beyond three core threads waits in the queue rather than
     * starting a fourth thread; refused tasks go to RejectedTaskHandler.
     */
    ExecutorService cachedThreadPool = new ThreadPoolExecutor(3, 4,30L,
            TimeUnit.NANOSECONDS,new LinkedBlockingQueue<Runnable>(),new RejectedTaskHandler(this));
    HttpSupport httpSupport = new TrackingHttpSupport(this);
    private RealTimeTrackProcessor(){
        
    }
    public static RealTimeTrackProcessor get(){
        if(instance==null){
            instance = new RealTimeTrackProcessor();
        }
        return instance;
    }
    public static void shutdown(){
        if(instance!=null){
            instance.cachedThreadPool.shutdownNow();
            instance = null;
        }
    }
    public void execute(Runnable runnable){
        cachedThreadPool.execute(runnable);
    }
    public void executeAsyncTask(AsyncTask task,Object arg){
        task.executeOnExecutor(cachedThreadPool, arg);
    }
    public void send(String url, Map<String,String> urlParams, Map<String, String> headers){
        if(!LangUtil.isBlank(url)){
            TrackRequestTask task = new TrackRequestTask(this,url,urlParams,headers);
            cachedThreadPool.execute(task);
        }
    }
}
