package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * AntiAddictionEntryCallback
 *
 * @description 统一的防沉迷入口 调用方法接口
 */
public interface AntiAddictionEntryCallback {

    void clickEntry();
}
