/*
 * Replacement for NoHttp (not served): sends a request with OkHttp (form fields, a JSON body or
 * multipart files) and reads the answer's code and body.
 */
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class OkHttpNetworkExecutor implements NetworkExecutor {
    private OkHttpClient client;

    @Override
    public <T> Response<T> execute(Request<T> request, int connectTimeout, int readTimeout) throws Exception {
        // The client is built once, on the first call, so the timeouts passed to later calls are
        // ignored here, whereas NoHttp applies each request's own timeouts.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (request.getMethod() == RequestMethod.GET) {
            HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
            for (Map.Entry<String, Object> param : request.getParams()) {
                url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            builder.url(url.build()).get();
        } else {
            builder.url(request.getUrl()).post(body(request));
        }
        try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            return new Response<>(response.code(), request.parse(body));
        }
    }

    private RequestBody body(Request<?> request) {
        if (request.getJsonBody() != null) {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), request.getJsonBody());
        }
        boolean hasFile = false;
        for (Map.Entry<String, Object> param : request.getParams()) {
            hasFile |= param.getValue() instanceof FileBinary;
        }
        if (!hasFile && !request.isMultipartFormEnable()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : request.getParams()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : request.getParams()) {
            if (param.getValue() instanceof FileBinary) {
                FileBinary binary = (FileBinary) param.getValue();
                multipart.addFormDataPart(param.getKey(), binary.getFileName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), binary.getFile()));
            } else {
                multipart.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return multipart.build();
    }
}
