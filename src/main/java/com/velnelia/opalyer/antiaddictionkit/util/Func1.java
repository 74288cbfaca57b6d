/*
 * A one-argument action with no result, generic in its argument type.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * 带一个参数、没有返回值的接口
 */
public interface Func1<T> {

    void call(T t);

}
