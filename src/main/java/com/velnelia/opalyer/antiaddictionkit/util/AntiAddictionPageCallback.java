/*
 * Receives the current page as a type and a mode string.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * 防沉迷页面 回调接口
 */
public interface AntiAddictionPageCallback {

    void currentPage(String type, String mode);
}
