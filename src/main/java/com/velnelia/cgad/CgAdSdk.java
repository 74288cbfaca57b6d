/*
 * Ad SDK entry point kept as one shared instance. init builds an encrypted auth value from the
 * config's app secret and the current time, requests ad info, and stores the returned application
 * number in the config. It then re-sends cached upload records in the background, and it reports
 * success or failure through the optional init listener. openAdPage picks the landscape or
 * portrait player activity from the device orientation, starts it with the game index and a
 * request code, and returns that code. The config must hold appId and appSecret before init runs.
 */
package com.velnelia.cgad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnelia.cgad.ad.data.CgAdAuth;
import com.velnelia.cgad.ad.data.CgAdBaseResult;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.data.CgAdUploadParam;
import com.velnelia.cgad.collection.DataCollectionHelper;
import com.velnelia.cgad.config.CgAdSdkConfig;
import com.velnelia.cgad.functions.Func0;
import com.velnelia.cgad.net.HttpUtil;
import com.velnelia.cgad.net.NetCallback;
import com.velnelia.cgad.player.CgAdBasePlayActivity;
import com.velnelia.cgad.player.CgAdLandScapePlayActivity;
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity;
import com.velnelia.cgad.util.CgInitContentProvider;
import com.velnelia.cgad.util.DataPersistenceUtil;
import com.velnelia.cgad.util.ThreadSwitchHelper;
import com.velnelia.cgad.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CgAdSdk {
    @SuppressLint("StaticFieldLeak")
    public static volatile CgAdSdk mSdk;
    public CgAdSdkConfig mConfig = new CgAdSdkConfig();

    public static synchronized CgAdSdk getInstance() {
        if (mSdk == null) {
            synchronized (CgAdSdk.class) {
                if (mSdk == null) {
                    mSdk = new CgAdSdk();
                }
            }
        }
        return mSdk;
    }

    public CgAdSdkConfig getConfig() {
        return mConfig;
    }

    /**
     * Reads appId and appSecret from mConfig, so set them through getConfig() first; the outcome
     * arrives later through the listener callbacks, not as a return value.
     */
    public void init() {
        TimeHelper.getHttpTimeStamp();
        Log.d(logTag, "init config start");
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", mConfig.getAppId());
        map.put("platform_name", "android");
        CgAdAuth cgAdAuth = new CgAdAuth();
        // Narrowed to int because CgAdAuth stores the timestamp as an int.
        int time = (int)TimeHelper.getTime();
        cgAdAuth.setTimestamp(time);
        cgAdAuth.setAppSecret(mConfig.getAppSecret());
        String param = HttpUtil.paramEncrypt(cgAdAuth);
        // If the auth value cannot be produced, no request is sent; the listener gets initFail and
        // the method ends.
        if (param == null || param.isEmpty()) {
            if (mConfig.getCgAdInitListener() != null) {
                mConfig.getCgAdInitListener().initFail("init config error");
            }
            return;
        }
        map.put("auth", param);
        HttpUtil.get("advertisingInfo/getAdvertisingInfoRandom",
                HttpUtil.formatQueryData(map),
                new TypeToken<CgAdBaseResult<CgAdDetail>>() {
                }.getType(),
                new NetCallback<CgAdBaseResult<CgAdDetail>>() {
                    @Override
                    public void onError(Exception e) {
                        Log.d(logTag, "init query onError" + e.toString());
                        DataCollectionHelper.uploadLog("advertisingInfo/getAdvertisingInfoRandom", e.getMessage());
                        if (mConfig.getCgAdInitListener() != null) {
                            mConfig.getCgAdInitListener().initFail(e.toString());
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.d(logTag, "init query onStart");
                    }

                    @Override
                    public void onNext(CgAdBaseResult<CgAdDetail> cgAdBaseResult) {
                        Log.d(logTag, "init query onNext");
                        // Only a successful result that also has data counts; a success flag with
                        // null data goes to the failure branch and reports the server message.
                        if (cgAdBaseResult.isSuccess()
                                && cgAdBaseResult.getData() != null) {
                            int  applicationNo = cgAdBaseResult.getData().getApplicationNo();
                            // The app number is stored before initSuccess fires, so a listener can
                            // read it from the config at once.
                            mConfig.setAppNo(applicationNo);
                            if (mConfig.getCgAdInitListener() != null) {
                                mConfig.getCgAdInitListener().initSuccess();
                            }
                            new ThreadSwitchHelper()
                                    .doInBackGround(new Func0() {
                                        @Override
                                        public void call() {
                                            ArrayList<CgAdUploadParam> cacheList = DataPersistenceUtil.getAllCacheUploadList();
                                            if (cacheList != null && !cacheList.isEmpty()) {
                                                for (CgAdUploadParam param : cacheList) {
                                                    // Each cached record gets a fresh timestamp before
                                                    // it is uploaded again, off the calling thread.
                                                    param.setTimestamp(TimeHelper.getTime());
                                                    DataCollectionHelper.realUpload(param);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            DataCollectionHelper.uploadLog("advertisingInfo/getAdvertisingInfoRandom", cgAdBaseResult.getMessage());
                            if (mConfig.getCgAdInitListener() != null) {
                                mConfig.getCgAdInitListener().initFail(cgAdBaseResult.getMessage());
                            }
                        }

                    }
                });

    }

    public String openAdPage(String gameIndex) {
        // Only ORIENTATION_LANDSCAPE selects the landscape player; portrait and undefined
        // orientations both pick the portrait one.
        int orientation = CgInitContentProvider.globalContext.getResources().getConfiguration().orientation;
        // The request code is whole seconds since boot, so 125,400 ms elapsed gives "125"; the
        // same string is passed to the activity and returned to the caller.
        String requestCode = (SystemClock.elapsedRealtime()/1000) + "";
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openAdPage(CgInitContentProvider.globalContext,
                    0, true, requestCode, gameIndex);
        } else {
            openAdPage(CgInitContentProvider.globalContext,
                    1, true, requestCode, gameIndex);
        }
        return requestCode;
    }

    // screenOrientation: 0 = landscape, otherwise portrait
    private void openAdPage(Context context, int screenOrientation, boolean isFullScreen, String requestCode, String gameIndex) {
        Intent intent;
            if (screenOrientation == 0) {
                intent = new Intent(context, CgAdLandScapePlayActivity.class);

            } else {
                intent = new Intent(context, CgAdPortraitScapePlayActivity.class);
            }
            // Lets startActivity work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A gameIndex that is not an integer, such as "abc" or null, is caught and the extra
            // is left out; the activity still starts.
            try {
                int index = Integer.parseInt(gameIndex);
                intent.putExtra(CgAdBasePlayActivity.KEY_OF_PARAM_GAME_INDEX, index);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            intent.putExtra(CgAdBasePlayActivity.KEY_OF_PARAM_IS_FULL_SCREEN, isFullScreen);
            intent.putExtra(CgAdBasePlayActivity.KEY_OF_PARAM_REQUEST_CODE, requestCode);
            context.startActivity(intent);
    }


    /**
     * Shared log tag used by init and its callbacks.
     */
    public static String logTag = "CgAdSdkLog";
}
