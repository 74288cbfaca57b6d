/*
 * Helpers that check an APK file and find whether the TapTap client for the configured region is
 * installed, and at which version. Both client lookups pick the package name from
 * TapUpdateInternal.regionType the same way. They return a fixed fallback value instead of
 * throwing.
 */
package com.taptap.sdk.update.extension

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.taptap.sdk.update.internal.TapUpdateInternal

import java.io.File

internal const val PACKAGE_NAME_CN = "com.taptap"
internal const val PACKAGE_NAME_GLOBAL = "com.taptap.global"

/**
 * 0:正常或异常
 * -1:文件不存在或不是apk文件
 * -2:无法解析的apk文件
 */
internal fun checkApkFile(context: Context, apkFile: File?): Int {
    try {
        return if (apkFile == null || !apkFile.exists()) {
            -1
        } else {
            val fileName: String = apkFile.name
            // Takes the text after the last dot, so "a.apk" gives "apk". With no dot, lastIndexOf
            // returns -1 and the whole name is compared. The check is case-sensitive, so "A.APK"
            // is rejected.
            val fileType: String = fileName.substring(fileName.lastIndexOf(".") + 1)
            if (fileType != "apk") {
                return -1
            }

            val packageInfo: PackageInfo? = context.packageManager.getPackageArchiveInfo(
                apkFile.path,
                PackageManager.GET_ACTIVITIES
            )
            if (packageInfo == null) {
                -2
            } else {
                0
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception here yields 0, the code the doc comment groups with the normal case.
        return 0
    }

}

internal fun Context.getTapVersionCode(): Int = runCatching {
    if (!isTapInstalled()) {
        // Returns -1 from the whole function when the client is absent, the same value a failed
        // lookup gives.
        return@getTapVersionCode -1
    }
    // region type 1 is the global region
    val packageName: String = if (TapUpdateInternal.regionType == 1) {
        PACKAGE_NAME_GLOBAL
    } else {
        PACKAGE_NAME_CN
    }
    packageManager.getPackageInfo(
        packageName,
        0
    )?.versionCode ?: -1
}.getOrDefault(-1)


internal fun Context.isTapInstalled(): Boolean = runCatching {
    val packageName = if (TapUpdateInternal.regionType == 1) {
        PACKAGE_NAME_GLOBAL
    } else {
        PACKAGE_NAME_CN
    }
    // getPackageInfo throws NameNotFoundException for a package that is not installed, so
    // runCatching's default turns that case into false.
    packageManager.getPackageInfo(
        packageName,
        0
    ) != null
}.getOrDefault(false)
