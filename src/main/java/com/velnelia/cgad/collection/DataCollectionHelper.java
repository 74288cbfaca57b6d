/*
 * Builds ad event reports and sends them to the server on a background thread. dataUpload takes
 * the system parameters from CgAdParamHelper, adds the event values, and wraps them with user and
 * app parameters into a CgAdUploadParam. realUpload then encrypts it into an auth value and posts
 * it. A failed report is stored through SharePreferenceUtil under its key, a later success for
 * that key deletes the stored copy, and failures also send a message through uploadLog. Both paths
 * read the app id from CgAdSdk's config on every call.
 */
package com.velnelia.cgad.collection;

import android.os.Build;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.data.CgAdAppParam;
import com.velnelia.cgad.ad.data.CgAdBaseResult;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.data.CgAdSystemParam;
import com.velnelia.cgad.ad.data.CgAdUploadParam;
import com.velnelia.cgad.ad.data.CgAdUserParam;
import com.velnelia.cgad.config.CgAdSdkConfig;
import com.velnelia.cgad.net.HttpUtil;
import com.velnelia.cgad.net.NetCallback;
import com.velnelia.cgad.util.CgAdParamHelper;
import com.velnelia.cgad.util.CgGsonUtil;
import com.velnelia.cgad.util.SharePreferenceUtil;
import com.velnelia.cgad.util.TimeHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DataCollectionHelper {

    /**
     * These event ids are meant to be passed as cgAdEvent to dataUpload, which writes them into
     * the $event field.
     */
    public static String EVENT_TYPE_PLAY = "play_ad";
    public static String EVENT_TYPE_CLICK_AD = "click_ad";
    public static String EVENT_TYPE_CLOSE_PLAY = "close_ad";
    public static String EVENT_TYPE_CLICK_HOME = "ad_home";

    /**
     * Returns without sending anything if cgAdDetail is null. watchAdTime and adTime are divided
     * by 1000 with integer division, so a watchAdTime of 2999 reports 2 seconds.
     */
    public static void dataUpload(String cgAdEvent, int command, CgAdDetail cgAdDetail, int watchAdTime, int adTime) {
        if(cgAdDetail==null){
            return;
        }
        // The returned object is changed in place by the setters below before it is attached to
        // the upload.
        CgAdSystemParam systemParam = CgAdParamHelper.getSystemParam();
        systemParam.set$watch_second(watchAdTime / 1000);
        systemParam.set$ad_duration(adTime / 1000);
        systemParam.set$ad_id(cgAdDetail.getAdvertisingNo());
        systemParam.set$event(cgAdEvent);

        CgAdUserParam appdParam = new CgAdUserParam();
        // The command argument goes into gindex unchanged.
        int gindex = command;
        appdParam.setGindex(gindex);
        appdParam.setPlatform_name("Android");

        CgAdAppParam versionParam = new CgAdAppParam();
        versionParam.setApplicationNo(cgAdDetail.getApplicationNo());
        // Every report from this method carries a uid of 3, whatever the input.
        int uid = 3;
        versionParam.setUid(uid);

        CgAdSdkConfig cgAdSdkConfig = CgAdSdk.getInstance().getConfig();

        CgAdUploadParam cgAdUploadParam = new CgAdUploadParam();
        cgAdUploadParam.setAppId(cgAdSdkConfig.getAppId());
        cgAdUploadParam.setSystem_param(systemParam);
        // timestamp and key come from two separate TimeHelper.getTime() calls. key is what names
        // the locally stored copy if the upload fails.
        cgAdUploadParam.setTimestamp(TimeHelper.getTime());
        cgAdUploadParam.setParam(versionParam);
        cgAdUploadParam.setUser_param(appdParam);
        cgAdUploadParam.setKey(TimeHelper.getTime());
        realUpload(cgAdUploadParam);
    }

    public static void realUpload(final CgAdUploadParam cgAdUploadParam) {
        // Each call starts a new thread, so encryption and the network post run off the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                CgAdSdkConfig cgAdSdkConfig = CgAdSdk.getInstance().getConfig();
                HashMap<String, String> map = new HashMap<>();
                map.put("appId", cgAdSdkConfig.getAppId());
                String auth = HttpUtil.paramEncrypt(cgAdUploadParam);
                // A null or empty auth is reported to the init listener as "init config error", and
                // nothing is sent.
                if (auth == null || auth.isEmpty()) {
                    if (cgAdSdkConfig.getCgAdInitListener() != null) {
                        cgAdSdkConfig.getCgAdInitListener().initFail("init config error");
                    }
                    return;
                }
                map.put("auth", auth);

                // The appId and auth pair is turned into the request body by
                // HttpUtil.formatQueryData.
                String json = HttpUtil.formatQueryData(map);
                Type type = new TypeToken<CgAdBaseResult<String>>() {
                }.getType();
                HttpUtil.post("v1/advertisementReport/reportInfo", json, type, new NetCallback<CgAdBaseResult<String>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(CgAdBaseResult<String> result) {
                        // Success needs both isSuccess() and non-null data. A successful response
                        // with null data takes the failure branch and the report is stored.
                        if (result.isSuccess() && result.getData() != null) {
                            Log.d(CgAdSdk.logTag, "上传成功");
                            // Deleting by key lets a stored report, sent again through realUpload
                            // with the same key, clear its saved entry once it goes through.
                            SharePreferenceUtil.delByKey(cgAdUploadParam.getKey() + "");
                        } else {
                            uploadLog("v1/advertisementReport/reportInfo", result.getMessage());
                            Log.d(CgAdSdk.logTag, "上传失败" + result.getMessage());
                            // A failed report is stored only while dataCount() returns 20 or less,
                            // which keeps local storage from growing without limit.
                            if (SharePreferenceUtil.dataCount() <= 20) {
                                SharePreferenceUtil.putValue(cgAdUploadParam.getKey() + "", cgAdUploadParam);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport error is handled like a rejected response: the error is
                        // logged remotely and the report is stored under the same cap.
                        uploadLog("v1/advertisementReport/reportInfo", e.getMessage());
                        Log.d(CgAdSdk.logTag, e.toString());
                        if (SharePreferenceUtil.dataCount() <= 20) {
                            SharePreferenceUtil.putValue(cgAdUploadParam.getKey() + "", cgAdUploadParam);
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Sends one error message with the device brand and model. Its result is only logged, and
     * errors are ignored, so a failed log is neither retried nor stored.
     */
    public static void uploadLog(final String path, final String msg) {
        HashMap<String, String> map = new HashMap<>();
        // Brand and model are joined with no separator, so a brand "abc" and model "X1" give
        // "abcX1".
        map.put("model", Build.BRAND + "" + Build.MODEL);
        map.put("path", path);
        map.put("msg", msg);
        // The inner map is turned to JSON first and the map is then cleared and reused, so the
        // posted body holds that JSON as a string value under logAuth.
        final String logAuthJson = CgGsonUtil.toJson(map);
        map.clear();
        map.put("appId", CgAdSdk.getInstance().getConfig().getAppId());
        map.put("logAuth", logAuthJson);
        HttpUtil.postWithJson("advertisingInfo/addAdvertisingLogInfo", CgGsonUtil.toJson(map),
                new TypeToken<CgAdBaseResult<Boolean>>() {
                }.getType(),
                new NetCallback<CgAdBaseResult<Boolean>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onNext(CgAdBaseResult<Boolean> result) {
                        if (result.isSuccess() && result.getData() != null) {
                            Log.d(CgAdSdk.logTag, "上传日志成功");
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

    }
}
