// Stand-in (stubs/wechat) for the WeChat open SDK: its served build (wechat-sdk-android) has class files
// the Robolectric host cannot load, and no WeChat app exists here. Only the members the app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
