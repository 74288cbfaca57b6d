/*
 * Passes each request on unchanged and returns its response; NetworkClient adds it when redirects
 * are turned off.
 */
package com.engine.openglesengine.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ResInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
