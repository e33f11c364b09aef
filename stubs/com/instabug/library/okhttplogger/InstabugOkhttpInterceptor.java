// Stand-in for Instabug's OkHttp network logger: an interceptor that passes every call through.
package com.instabug.library.okhttplogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class InstabugOkhttpInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // No Instabug network log to report to here: the request goes on unchanged.
        return chain.proceed(chain.request());
    }
}
