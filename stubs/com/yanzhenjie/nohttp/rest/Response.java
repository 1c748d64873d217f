/*
 * Replacement for NoHttp (not served): an answer's status code and parsed body, or the failure
 * that stopped the request.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * Unlike NoHttp's Response, this has no getException or isSucceed; a failure gives code 0 and
 * null.
 */
public class Response<T> {
    private final Headers headers;
    private final T result;
    private final Exception exception;

    public Response(int responseCode, T result) {
        this.headers = new Headers(responseCode);
        this.result = result;
        this.exception = null;
    }

    public Response(Exception exception) {
        this.headers = new Headers(0);
        this.result = null;
        this.exception = exception;
    }

    public Headers getHeaders() {
        return headers;
    }

    public T get() {
        return result;
    }

    @Override
    public String toString() {
        return exception == null ? headers.getResponseCode() + " " + result : String.valueOf(exception);
    }

    public static class Headers {
        private final int responseCode;

        Headers(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }
}
