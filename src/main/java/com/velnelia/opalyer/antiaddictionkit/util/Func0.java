/*
 * A parameterless action; ToastUtil hands one to doOnUiThread.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * 没有返回值的接口
 */
public interface Func0 {

    void call();

}
