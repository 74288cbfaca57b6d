// Stand-in (stubs/wechat) for the WeChat open SDK: its served build (wechat-sdk-android) has class files
// the Robolectric host cannot load, and no WeChat app exists here. Only the members the app calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
