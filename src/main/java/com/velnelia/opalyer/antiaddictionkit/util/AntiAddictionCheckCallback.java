/*
 * Outcome of an anti-addiction check: keep playing, or exit.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * 防沉迷检查结果 回调接口
 */
public interface AntiAddictionCheckCallback {

    void continuePlay();

    void exit();
}
