/*
 * Replacement for NoHttp (not served): a request's address, method, fields, files or JSON body and
 * cancel sign.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Request<T> {
    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private String jsonBody;
    private boolean multipartFormEnable;
    private Object cancelSign;
    private volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public Request<T> add(String key, String value) {
        params.add(new AbstractMap.SimpleEntry<>(key, value));
        return this;
    }

    public Request<T> add(String key, FileBinary binary) {
        params.add(new AbstractMap.SimpleEntry<>(key, binary));
        return this;
    }

    public Request<T> add(Map<String, ?> map) {
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                params.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue()));
            }
        }
        return this;
    }

    public void setDefineRequestBodyForJson(String json) {
        jsonBody = json;
    }

    public void setMultipartFormEnable(boolean enable) {
        multipartFormEnable = enable;
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public List<Map.Entry<String, Object>> getParams() {
        return params;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public boolean isMultipartFormEnable() {
        return multipartFormEnable;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    /**
     * This stub hands back the body text cast to T, so only String results are parsed; in NoHttp,
     * Request is abstract and each subclass parses its result from the response headers and bytes.
     */
    @SuppressWarnings("unchecked")
    public T parse(String body) {
        return (T) body;
    }
}
