/*
 * Lazily creates one AppRequestQueue and, inside it, one started Volley RequestQueue with a disk
 * cache in a "volley" folder under the app cache directory. Both accessors are synchronized, so
 * concurrent first calls still produce a single queue.
 */
package com.ralnelor.cheche.android.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.ralnelor.cheche.android.CheCheApplication;

import java.io.File;

/**
 * 全局唯一的 Volley 请求队列，所有界面的请求都加到这里，界面退出时按 tag 取消。
 */
public class AppRequestQueue {

    private static AppRequestQueue instance;
    private RequestQueue mRequestQueue;

    private AppRequestQueue() {
    }

    public static synchronized AppRequestQueue getInstance() {
        if (instance == null) {
            instance = new AppRequestQueue();
        }
        return instance;
    }

    /**
     * 第一次调用时用应用的 context 创建队列，之后一直返回同一个队列。
     * 队列直接建在 HurlStack 上：Volley.newRequestQueue 还引用已从系统移除的 Apache HttpClient。
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            File cacheDir = new File(CheCheApplication.getContext().getCacheDir(), "volley");
            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            // Started once here, so callers can add requests as soon as they obtain the queue.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }
}
