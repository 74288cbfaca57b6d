/*
 * Keeps an offset between server time and the local clock and applies it when reporting the time
 * in seconds. getHttpTimeStamp fetches the server's current time from advertisingInfo/getNowDate.
 * Until that call succeeds the offset stays 0 and getTime follows the device clock.
 */
package com.velnelia.cgad.util;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.data.CgAdBaseResult;
import com.velnelia.cgad.net.HttpUtil;
import com.velnelia.cgad.net.NetCallback;

public class TimeHelper {

    public static long timeOffset;

    public static void getHttpTimeStamp() {

        HttpUtil.get("advertisingInfo/getNowDate", "", new TypeToken<CgAdBaseResult<Long>>() {
        }.getType(), new NetCallback<CgAdBaseResult<Long>>() {

            @Override
            public void onError(Exception e) {
                Log.d("TimeHelper", "init time onError" + e.toString());
            }

            @Override
            public void onStart() {
                Log.d("TimeHelper", "init time onStart");
            }

            @Override
            public void onNext(CgAdBaseResult<Long> data) {
                Log.d(CgAdSdk.logTag, "init time onNext");
                if (data.isSuccess() && data.getData() != null) {
                    // The server value is treated as milliseconds, so offset = server − local. A
                    // server time of 1000005000 against a local 1000000000 gives 5000, and getTime
                    // then runs 5 seconds ahead of the device. Errors and unsuccessful replies
                    // keep the previous offset.
                    timeOffset = (data.getData() - System.currentTimeMillis());
                    Log.d("TimeHelper", "init time onStart");
                }
            }
        });

    }

    public static long getTime() {
        // The integer division truncates to whole seconds.
        return ((System.currentTimeMillis() + timeOffset) / 1000);
    }
}
