/*
 * Callback with no argument or result, run through ThreadSwitchHelper.
 */
package com.velnelia.cgad.functions;

/**
 * 没有返回值的接口
 */
public interface Func0 extends Function {

    void call();

}
