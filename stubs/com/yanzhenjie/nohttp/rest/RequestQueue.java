/*
 * Replacement for NoHttp (not served): runs requests on worker threads and reports each to its
 * listener on the main thread; requests can be cancelled by their sign.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> pending = new CopyOnWriteArrayList<>();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        pending.add(request);
        // onStart runs at once on the caller's thread; NoHttp instead posts it to the main thread
        // from its worker.
        listener.onStart(what);
        executor.execute(() -> {
            Response<T> response;
            boolean succeeded;
            try {
                InitializationConfig config = NoHttp.getConfig();
                response = config.executor.execute(request, config.connectTimeout, config.readTimeout);
                succeeded = true;
            } catch (Exception e) {
                response = new Response<>(e);
                succeeded = false;
            }
            Response<T> result = response;
            boolean ok = succeeded;
            mainHandler.post(() -> {
                pending.remove(request);
                if (request.isCanceled()) {
                    return;
                }
                if (ok) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        });
    }

    public void cancelBySign(Object sign) {
        for (Request<?> request : pending) {
            if (request.getCancelSign() == sign) {
                request.cancel();
                pending.remove(request);
            }
        }
    }
}
