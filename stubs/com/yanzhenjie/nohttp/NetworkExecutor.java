/*
 * Replacement for NoHttp (not served): what carries a request over the network.
 */
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

public interface NetworkExecutor {
    <T> Response<T> execute(Request<T> request, int connectTimeout, int readTimeout) throws Exception;
}
