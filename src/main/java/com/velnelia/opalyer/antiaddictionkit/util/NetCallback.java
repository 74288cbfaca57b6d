/*
 * Callbacks of a request: start, a typed result, or an exception.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * 网络请求回调
 */
public interface NetCallback<T> {

    void onStart();

    void onNext(T t);

    void onError(Exception e);
}
