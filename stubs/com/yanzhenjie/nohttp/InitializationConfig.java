/*
 * Replacement for NoHttp (not served): the initialisation settings that NoHttp.initialize keeps.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

public class InitializationConfig {
    public final Context context;
    public final int connectTimeout;
    public final int readTimeout;
    public final NetworkExecutor executor;

    private InitializationConfig(Builder builder) {
        context = builder.context;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        // With no executor given, this stub uses OkHttpNetworkExecutor, while NoHttp itself
        // defaults to its URLConnection executor.
        executor = builder.executor == null ? new OkHttpNetworkExecutor() : builder.executor;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private NetworkExecutor executor;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder connectionTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor executor) {
            this.executor = executor;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
