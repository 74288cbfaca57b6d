/*
 * Callback that maps one input of type T to a result R.
 */
package com.velnelia.cgad.functions;

/**
 * 有返回值的接口
 */
public interface Func1<T, R> extends Function {

    R call(T in);

}
